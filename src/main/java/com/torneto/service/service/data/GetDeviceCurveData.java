package com.torneto.service.service.data;

import java.util.List;

/**
 * Curve of one data type: the value at the start of the day, then the stretches that follow.
 */
public class GetDeviceCurveData extends GeneralRailHttpData {
    private String origin;
    private List<Follow> follow;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public List<Follow> getFollow() {
        return follow;
    }

    public void setFollow(List<Follow> follow) {
        this.follow = follow;
    }
}
