/*
 * Builds a GetDeviceElectronicMonthlyReq for one device's monthly figures, copying the month,
 * start and end day, serial, user, session and car id straight into it. getRequestType returns the
 * fixed "getMonthly", which a caller has to hand to setRequestType to place it in the request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.GetDeviceElectronicMonthlyReq;
import com.torneto.service.service.ServiceParam;

public class GetDeviceElectronicMonthlyParam extends ServiceParam {

    GetDeviceElectronicMonthlyReq req;
    private final String request_type;

    public GetDeviceElectronicMonthlyParam() {
        req = new GetDeviceElectronicMonthlyReq();
        request_type = "getMonthly";
    }

    public GetDeviceElectronicMonthlyReq getReq() {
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
     * The month is passed on as a string unchanged, with no parsing or range check here.
     */
    public void setMonth(String month){
        req.setMonth(month);
    }
    public void setSN(String sn){
        req.setDevice_sn(sn);
    }
    /**
     * The start and end day go into the request as given; nothing here checks that the start comes
     * before the end.
     */
    public void setStart_day(String start_day){
        req.setStart_day(start_day);
    }
    public void setEnd_day(String end_day){
        req.setEnd_day(end_day);
    }
    public void setCar_id(String car_id){
        req.setCar_id(car_id);
    }
}
