/*
 * Prepares a RailDeviceGeneralReq asking for one device's rail data, and the setters copy the car
 * id, user, session and serial into it. "getRail" is held here and returned by getRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.RailDeviceGeneralReq;
import com.torneto.service.service.ServiceParam;

public class GetRailParam extends ServiceParam {

    RailDeviceGeneralReq req;

    private final String request_type;

    public GetRailParam() {
        req = new RailDeviceGeneralReq();
        request_type = "getRail";
    }

    public RailDeviceGeneralReq getReq() {
        return req;
    }

    /**
     * Writes any string into the request without changing the "getRail" returned by
     * getRequestType.
     */
    public void setRequestType(String request_type) {
        req.setRequest_type(request_type);
    }
    public void setCar_id(String car_id){
        req.setCar_id(car_id);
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
    public void setSN(String sn){
        req.setDevice_sn(sn);
    }
}
