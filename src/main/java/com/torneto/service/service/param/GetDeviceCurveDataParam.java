/*
 * Fills a GetDeviceCurveDataReq for one device's curve data, and the setters copy the serial,
 * user, session, car id and data type into it. The fixed "getCurveData" string reaches the request
 * only through setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.GetDeviceCurveDataReq;
import com.torneto.service.service.ServiceParam;

public class GetDeviceCurveDataParam  extends ServiceParam {

    GetDeviceCurveDataReq req;
    private final String request_type;

    public GetDeviceCurveDataParam() {
        req = new GetDeviceCurveDataReq();
        request_type = "getCurveData";
    }

    public GetDeviceCurveDataReq getReq() {
        return req;
    }

    public void setRequestType(String request_type) {
        req.setRequest_type(request_type);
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

    public void setData_type(String data_type){
        req.setData_type(data_type);
    }
    /**
     * Reads the data type back from the request, so it reflects the last setData_type call; no
     * copy is kept on this object.
     */
    public String getData_type(){
        return req.getData_type();
    }

    public void setCar_id(String car_id) {
        req.setCar_id(car_id);
    }
}
