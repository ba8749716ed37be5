/*
 * Prepares a RailDeviceGeneralReq for device locations. Only the user and session are set through
 * it, and this class has no setter for a serial or car id. The "getLocations" string must be
 * passed to setRequestType to appear in the request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.RailDeviceGeneralReq;
import com.torneto.service.service.ServiceParam;

public class GetDeviceLocationParam extends ServiceParam {

    RailDeviceGeneralReq req;
    private final String request_type;

    public GetDeviceLocationParam() {
        req = new RailDeviceGeneralReq();
        request_type = "getLocations";
    }

    public RailDeviceGeneralReq getReq() {
        return req;
    }
    public void setRequestType(String request_type){
        req.setRequest_type(request_type);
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
}
