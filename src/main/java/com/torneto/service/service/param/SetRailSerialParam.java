/*
 * Fills a set-machine-serial request with device serial, user, session and the machine serial.
 * getRequestType returns the fixed "setMachineSerial" value, which the request receives only when
 * it is passed to setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.SetRailSerialReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetRailSerialParam extends ServiceParam {
    SetRailSerialReq req = new SetRailSerialReq();
    private final String request_type="setMachineSerial";

    public SetRailSerialReq getReq() {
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

    public void setMachine_serial(String machine_serial) {
        req.setMachine_serial( machine_serial);
    }

}
