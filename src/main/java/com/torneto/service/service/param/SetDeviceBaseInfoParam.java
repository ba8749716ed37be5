/*
 * Collects the fields of a set-device request (user, session, serial number, name, state, machine
 * type and remarks) and writes each one into the single wrapped request returned by getReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.SetDeviceBaseInfoReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetDeviceBaseInfoParam extends ServiceParam  {
    SetDeviceBaseInfoReq req = new SetDeviceBaseInfoReq();
    /**
     * Fixed value reported by getRequestType; it is not copied into the request on its own.
     */
    private final String request_type = "setDevice";
    
    public SetDeviceBaseInfoReq getReq() {
        return req;
    }
    
    /**
     * The request type reaches the request only through this call; for example,
     * setRequestType(getRequestType()) stores "setDevice".
     */
    public void setRequestType(String request_type) {
        req.setRequest_type( request_type);
    }
    public void setUserID(String userID) {
        req.setUser_id( userID);
    }
    
    public void setSession(long session) {
        req.setSession( session);
    }
    public String getRequestType() {
        return request_type;
    }
    
    public void setSN(String sn) {
        req.setDevice_sn(sn);
    }
    
    public void setDevice_name(String device_name) {
        req.setDevice_name( device_name);
    }
    
    public void setDevice_state(String device_state) {
        req.setDevice_state( device_state);
    }
    
    public void setDevice_machinetype(String device_machinetype) {
        req.setDevice_machinetype( device_machinetype);
    }
    
    public void setDevice_remarks(String device_remarks) {
        req.setDevice_remarks( device_remarks);
    }

}
