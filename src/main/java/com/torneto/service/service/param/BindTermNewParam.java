/*
 * Collects the fields of a device-bind request into a BindTermNewReq created in the constructor,
 * and each setter writes straight into that request. The terminal name and its naming scheme stay
 * on this object and are not copied into the request. The request type string is fixed at
 * "bindDevice" here, but it reaches the request only when a caller passes it to setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.BindTermNewReq;
import com.torneto.service.service.ServiceParam;

public class BindTermNewParam extends ServiceParam {

    private BindTermNewReq bindTermReq;
    /**
     * Byte codes for requesting (0) or cancelling (1) a bind.
     */
    public final static byte OPER_REQUEST_BIND = (byte) 0;
    public final static byte OPER_CANCEL_BIND = (byte) 1;
    private String termName = null;
    private TermNameType termNameType;

    /**
     * Final and set once to "bindDevice"; setRequestType writes only into the request and never
     * changes this value.
     */
    private final String request_type;
    public BindTermNewParam(){
        bindTermReq = new BindTermNewReq();
        // The scheme stays MPLANET until setTermNameType replaces it.
        termNameType = TermNameType.MPLANET;
        request_type = "bindDevice";
    }
    public BindTermNewReq getReq() {
        return bindTermReq;
    }

    public void setRequestType(String request_type){
        bindTermReq.setRequest_type(request_type);
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setUserID(String userID){
        bindTermReq.setUser_id(userID);
    }
    public void setSession(long session){
        bindTermReq.setSession(session);
    }
    public void setCar_id(String car_id){
        bindTermReq.setCar_id(car_id);
    }
    public void setSn(String sn){
        bindTermReq.setSn(sn);
    }
    public void setTermName(String termName) {
        this.termName = termName;
    }
    public String getTermName() {
        return termName;
    }

    public TermNameType getTermNameType() {
        return termNameType;
    }
    public void setTermNameType(TermNameType termNameType) {
        this.termNameType = termNameType;
    }
    public enum TermNameType {
        MPLANET,
        _808
    }
}
