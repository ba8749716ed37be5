/*
 * Builds a DeviceShareHttpReq for sharing a device, and every setter writes straight into the
 * request in req. It uses the same request class as CancelShareHttpParam and differs only in
 * holding "shareMachine", which reaches the request only through setRequest_type.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.DeviceShareHttpReq;
import com.torneto.service.service.ServiceParam;

public class DeviceShareHttpParam extends ServiceParam {
    private String request_type;

    public DeviceShareHttpParam(){
        request_type = "shareMachine";
        req = new DeviceShareHttpReq();
    }
    public String getRequest_type() {
        return request_type;
    }

    /**
     * Writes only to the request; the request_type field keeps "shareMachine".
     */
    public void setRequest_type(String request_type){
        req.setRequest_type(request_type);
    }
    public DeviceShareHttpReq getReq() {
        return req;
    }

    /**
     * Swaps the wrapped request, and later setters then target the new object.
     */
    public void setReq(DeviceShareHttpReq req) {
        this.req = req;
    }

    public void setCar_id(String car_id){
        req.setCar_id(car_id);
    }
    public void setUser(String user){
        req.setUser(user);
    }
    public void setSession(long session){
        req.setSession(session);
    }
    public void setUser_id(String user_id){
        req.setUser_id(user_id);
    }
    DeviceShareHttpReq req;
}
