/*
 * Same flow as SetRailParam, but for a SetRailReq2 whose area is given as a center string and a
 * radius string instead of a location list.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.SetRailReq2;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SetRailParam2 extends ServiceParam {
    SetRailReq2 req = new SetRailReq2();
    /**
     * Same "setRail" value as SetRailParam; it reaches the request only through setRequestType.
     */
    private final String request_type="setRail";

    public SetRailReq2 getReq() {
        return req;
    }

    public void setRequestType(String request_type) {
        req.setRequest_type( request_type);
    }
    public String getRequestType() {
        return request_type;
    }

    public void setUserID(String userID) {
        req.setUser_id( userID);
    }

    public void setSession(long session) {
        req.setSession( session);
    }

    public void setSN(String sn) {
        req.setDevice_sn( sn);
    }
    public void setRail_id(String rail_id) {
        req.setRail_id( rail_id);
    }

    public void setRail_name(String rail_name) {
        req.setRail_name( rail_name);
    }
    public void setRadius(String radius) {
        req.setRadius( radius);
    }
    public void setCenter(String center) {
        req.setCenter( center);
    }
}
