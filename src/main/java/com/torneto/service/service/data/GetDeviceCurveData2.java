package com.torneto.service.service.data;

/**
 * Curve data with a single Follow instead of a list.
 */
public class GetDeviceCurveData2 {
    private String origin;
    private Follow follow;

    public String getOrigin() {
        return origin;
    }

    public Follow getFollow() {
        return follow;
    }
}
