package com.torneto.service.service.data;

/**
 * One point of a device's track, in millionths of a degree.
 */
public class GetRailHistoryLocationsData extends GeneralRailHttpData {
    private String lat;
    private String lon;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
