/*
 * Wraps a GetDeviceInfoReq for device information, and the setters copy the user, session, car id
 * and serial into it. getRequest_type returns "getDevice", the same string GetDeviceBaseInfoParam
 * holds, and it enters the request only through setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.GetDeviceInfoReq;
import com.torneto.service.service.ServiceParam;

public class GetDeviceInfoParam extends ServiceParam {

    /**
     * The request object that getReq returns and that every setter writes into.
     */
    private GetDeviceInfoReq getDeviceInfo;
    private final String request_type;

    public GetDeviceInfoParam(){
        getDeviceInfo = new GetDeviceInfoReq();
        request_type = "getDevice";
    }

    public GetDeviceInfoReq getReq() {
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

    public void setSn(String sn){
        getDeviceInfo.setSn(sn);
    }
}
