/*
 * Pairs one TrackVideoInfo with a Baidu LatLng position. Both fields are null until their setters
 * are called.
 */
package com.rendalin.lingtong.ui.entity;

import com.baidu.mapapi.model.LatLng;

public class TrackMarkerInfo {
    private TrackVideoInfo trackVideoInfo;
    private LatLng latLng;

    public TrackVideoInfo getTrackVideoInfo() {
        return trackVideoInfo;
    }

    public void setTrackVideoInfo(TrackVideoInfo trackVideoInfo) {
        this.trackVideoInfo = trackVideoInfo;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
