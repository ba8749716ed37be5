/*
 * Prepares a RailDeviceGeneralReq asking for a device's base information, and the setters copy the
 * serial, user, session and car id straight into it. The "getDevice" string held here is returned
 * by getRequestType and reaches the request only when passed to setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.RailDeviceGeneralReq;
import com.torneto.service.service.ServiceParam;

public class GetDeviceBaseInfoParam extends ServiceParam {

    RailDeviceGeneralReq req;
    private final String request_type;

    public GetDeviceBaseInfoParam(){
        req = new RailDeviceGeneralReq();
        request_type = "getDevice";
    }

    public RailDeviceGeneralReq getReq() {
        return req;
    }
    /**
     * Writes only into the request; getRequestType still returns "getDevice".
     */
    public void setRequestType(String request_type){
        req.setRequest_type(request_type);
    }
    public void setSN(String sn){
        req.setDevice_sn(sn);
    }
    public void setUserID(String userID){
        req.setUser_id(userID);
    }

    public void setSession(long session){
        req.setSession(session);
    }
    public String getRequestType(){
        return request_type;
    }

    public void setCar_id(String car_id){
        req.setCar_id(car_id);
    }
}
