/*
 * Fills a set-rail request with user, session, device serial, rail id, rail name and a location
 * list. Every setter writes straight into the request returned by getReq. Location pairs a
 * latitude and a longitude, both kept as strings.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.SetRailReq;
import com.torneto.service.service.ServiceParam;

import java.util.List;

@SuppressWarnings("javadoc")
public class SetRailParam extends ServiceParam  {
    SetRailReq req = new SetRailReq();
    private final String request_type="setRail";
    
    public SetRailReq getReq() {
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
    /**
     * The list is raw, so its element type is not checked here; whatever objects it holds go into
     * the request.
     */
    public void setLocation(List location) {
        req.setLocation( location);
    }

    /**
     * Not static, so each Location needs an enclosing SetRailParam and is created as param.new
     * Location(lat, lon).
     */
    public class Location {

        private String lat;
        private String lon;

        public Location(String lat, String lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }
    }

}
