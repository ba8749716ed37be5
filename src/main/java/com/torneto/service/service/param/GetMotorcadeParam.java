/*
 * Wraps a GetMotorcadeRep used as the outgoing request for motorcade data, and only the user and
 * session are set through it. getRequest_type returns the fixed "getMotorcade", which a caller
 * passes to setRequestType to put it into the request.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.GetMotorcadeRep;
import com.torneto.service.service.ServiceParam;

public class GetMotorcadeParam extends ServiceParam {

    /**
     * The request that getReq returns and the setters fill.
     */
    private GetMotorcadeRep bindTermReq;
    private final String request_type;

    public GetMotorcadeParam(){
        bindTermReq = new GetMotorcadeRep();
        request_type = "getMotorcade";
    }

    public GetMotorcadeRep getReq() {
        return bindTermReq;
    }

    public void setRequestType(String request_type){
        bindTermReq.setRequest_type(request_type);
    }
    public String getRequest_type() {
        return request_type;
    }
    public void setUserID(String userID){
        bindTermReq.setUser_id(userID);
    }
    public void setSession(long session){
        bindTermReq.setSession(session);
    }

 }
