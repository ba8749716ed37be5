package com.torneto.service.service.data;

import java.util.List;

/**
 * One rail ("getRail"): a circle given by radius (km) and a "lat,lon" center, or a polygon given by
 * its locations, in millionths of a degree. type "1"/"2" is the rail_in/rail_out alarm; state tells
 * whether the rail is in use.
 */
public class GetRailData extends GeneralRailHttpData {
    private String id;
    private String type;
    private String rail_name;
    private String radius;
    private String center;
    private boolean state;
    private List<Location> location;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getRail_name() {
        return rail_name;
    }

    public String getRadius() {
        return radius;
    }

    public String getCenter() {
        return center;
    }

    public boolean isState() {
        return state;
    }

    public List<Location> getLocation() {
        return location;
    }

    /**
     * A corner of a polygon rail, in millionths of a degree.
     */
    public static class Location {
        private String lat;
        private String lon;

        public String getLat() {
            return lat;
        }

        public String getLon() {
            return lon;
        }
    }
}
