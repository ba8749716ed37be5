/*
 * Builds a rail-device request for a device serial number, method, rail, time range and car.
 * getReq exposes it through the RailDeviceGeneralReq type, so callers see only that type's members
 * without a cast. getRequestType and getDeleteMethod return fixed strings meant for setRequestType
 * and setMethod.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.RailDeviceGeneralReq;
import com.torneto.service.net.msg.server.SetDeviceRailReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetDeviceRailParam extends ServiceParam {
    SetDeviceRailReq req = new SetDeviceRailReq();
    /**
     * Stored in the request only when passed to setRequestType.
     */
    private final String request_type = "setRailDevice";
    
    /**
     * Declared as RailDeviceGeneralReq, while the object is a SetDeviceRailReq.
     */
    public RailDeviceGeneralReq getReq() {
        return req;
    }
    
    public void setRequestType(String request_type) {
        req.setRequest_type( request_type);
    }
    
    public void setUserID(String userID) {
        req.setUser_id(userID);
    }
    
    public void setSession(long session) {
        req.setSession(session);
    }
    
    public String getRequestType() {
        return request_type;
    }
    
    public void setSn(String device_sn) {
        req.setDevice_sn( device_sn);
    }
    
    public void setMethod(String method) {
        req.setMethod( method);
    }
    
    public void setRail_id(String rail_id) {
        req.setRail_id( rail_id);
    }
    
    public void setRail_type(String rail_type) {
        req.setRail_type( rail_type);
    }
    
    public void setStart_at(String start_at) {
        req.setStart_at( start_at);
    }
    
    public void setEnd_at(String end_at) {
        req.setEnd_at( end_at);
    }
    
    public void setCar_id(String car_id) {
        req.setCar_id( car_id);
    }
    
    /**
     * Constant method name; for example, setMethod(getDeleteMethod()) stores "delete" in the
     * request.
     */
    public String getDeleteMethod() {
        return "delete";
    }

}
