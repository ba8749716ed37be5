/*
 * Uses a DeviceRailIfoRep as the outgoing request for rail information, and the setters fill in
 * the user, session and car id; no serial is set here. getRequest_type supplies "getRail", the
 * same string GetRailParam holds, and it enters the request only through setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.DeviceRailIfoRep;
import com.torneto.service.service.ServiceParam;

public class GetDeviceRailInfoParam  extends ServiceParam {
    /**
     * The object that getReq hands out and that all setters write into.
     */
    private DeviceRailIfoRep getDeviceInfo;
    private final String request_type;

    public GetDeviceRailInfoParam(){
        getDeviceInfo = new DeviceRailIfoRep();
        request_type = "getRail";
    }

    public DeviceRailIfoRep getReq() {
        return getDeviceInfo;
    }

    public void setRequestType(String request_type){
        getDeviceInfo.setRequest_type(request_type);
    }
    public String getRequest_type() {
        return request_type;
    }
    public void setUserID(String userID){
        getDeviceInfo.setUser_id(userID);
    }
    public void setSession(long session){
        getDeviceInfo.setSession(session);
    }
    public void setCar_id(String car_id){
        getDeviceInfo.setCar_id(car_id);
    }
}
