// Stands in for Baidu map SDK's DistanceUtil: great-circle (haversine) distance in metres.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    public static double getDistance(LatLng from, LatLng to) {
        double latitudeFrom = Math.toRadians(from.latitude), latitudeTo = Math.toRadians(to.latitude);
        double sinHalfLatitude = Math.sin((latitudeTo - latitudeFrom) / 2);
        double sinHalfLongitude = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinHalfLatitude * sinHalfLatitude
                + Math.cos(latitudeFrom) * Math.cos(latitudeTo) * sinHalfLongitude * sinHalfLongitude;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
