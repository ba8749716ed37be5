/*
 * Builds a GetRailHistoryLocationReq for a device's past locations, copying the serial, car id,
 * user, session and a start and end time into it. The times pass through as strings unchanged, so
 * their format and order are left to the caller. The fixed "getHistoryLocations" string reaches
 * the request only through setRequestType.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.GetRailHistoryLocationReq;
import com.torneto.service.service.ServiceParam;

public class GetRailHistoryLocationsParam extends ServiceParam {

    GetRailHistoryLocationReq req;
    private final String request_type;

    public GetRailHistoryLocationsParam() {
        req = new GetRailHistoryLocationReq();
        request_type = "getHistoryLocations";
    }

    public GetRailHistoryLocationReq getReq() {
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
    public void setCar_id(String car_id){
        req.setCar_id(car_id);
    }
    public String getRequestType(){
        return request_type;
    }

    public void setSN(String sn){
        req.setDevice_sn(sn);
    }
    /**
     * The start and end times are stored independently; nothing here checks that the start comes
     * before the end.
     */
    public void setStart_at(String start_at){
        req.setStart_at(start_at);
    }
    public void setEnd_at(String end_at){
        req.setEnd_at(end_at);
    }

}
