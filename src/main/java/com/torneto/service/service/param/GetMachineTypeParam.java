/*
 * Fills a GetMachineTypeReq with up to three machine type levels plus the user and session. The
 * fixed "getMachineType" string reaches the request only through setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.GetMachineTypeReq;
import com.torneto.service.net.msg.server.RailDeviceGeneralReq;
import com.torneto.service.service.ServiceParam;

public class GetMachineTypeParam extends ServiceParam {

    GetMachineTypeReq req;

    private final String request_type;
    public GetMachineTypeParam(){
        req = new GetMachineTypeReq();
        request_type = "getMachineType";
    }

    /**
     * Declared to return RailDeviceGeneralReq, which compiles only because GetMachineTypeReq is
     * assignable to it; callers that need the machine type fields must cast back.
     */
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
    /**
     * The three type setters are independent, and any left uncalled do not set their field in the
     * request.
     */
    public void setMachine_type1(String machine_type1){
        req.setMachine_type1(machine_type1);
    }
    public void setMachine_type2(String machine_type2){
        req.setMachine_type2(machine_type2);
    }

    public void setMachine_type3(String machine_type3){
        req.setMachine_type3(machine_type3);
    }
}
