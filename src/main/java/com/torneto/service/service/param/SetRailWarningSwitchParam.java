/*
 * Builds a warning-switch request for a device and a car, with the switch value given as a string;
 * each setter writes into the wrapped request returned by getReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.SetRailWarningSwitchReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetRailWarningSwitchParam extends ServiceParam {
    SetRailWarningSwitchReq req = new SetRailWarningSwitchReq();
    /**
     * Held here only; setRequestType must be called for the request to carry a request type.
     */
    private final String request_type = "setWarningSw";
    
    public SetRailWarningSwitchReq getReq() {
        return req;
    }
    
    public void setRequestType(String request_type) {
        req.setRequest_type( request_type);
    }
    
    public void setSN(String sn) {
        req.setDevice_sn(sn);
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
    
    public void setWarning_sw(String warning_sw) {
        req.setWarning_sw( warning_sw);
    }
    
    public void setCar_id(String car_id) {
        req.setCar_id( car_id);
    }

}
