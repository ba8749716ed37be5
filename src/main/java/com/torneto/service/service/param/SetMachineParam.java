/*
 * Fills a set-machine request with user, session, motorcade, car, number, model and license.
 * getReq returns it typed as RailDeviceGeneralReq, the same return type that SetDeviceRailParam
 * uses.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.RailDeviceGeneralReq;
import com.torneto.service.net.msg.server.SetMachineReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetMachineParam extends ServiceParam {
    SetMachineReq req = new SetMachineReq();
    /**
     * Returned by getRequestType. The request gets a request type only when setRequestType is
     * called, for example with this "setMachine" value.
     */
    private final String request_type="setMachine";
    
    public RailDeviceGeneralReq getReq() {
        return req;
    }
    
    public void setRequestType(String request_type) {
        req.setRequest_type( request_type);
    }
    
    public void setUserID(String userID) {
        req.setUser_id(userID);
    }
    
    public void setMotorcade_id(String motorcade_id) {
        req.setMotorcade_id( motorcade_id);
    }
    
    public void setSession(long session) {
        req.setSession(session);
    }
    
    public String getRequestType() {
        return request_type;
    }
    
    public void setCar_id(String car_id) {
        req.setCar_id( car_id);
    }
    
    public void setNumber(String number) {
        req.setNumber(number);
    }
    
    public void setModel(String model) {
        req.setModel( model);
    }
    
    public void setLicense(String license) {
        req.setLicense( license);
    }
}
