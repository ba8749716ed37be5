/*
 * Serializable record of one captured snapshot: whether it is a video, its file and thumbnail
 * paths, its time and date, its download state, its location, and a GPS description from which
 * longitude and latitude are derived.
 */
package com.torneto.service.service.termdata;

import java.io.Serializable;
import java.util.Date;

public class SnapData implements Serializable {
    private static final long serialVersionUID = 1L;
    public enum SnapState{
        WAIT_FOR_DOWNLOAD,
        DOWNLOADING,
        EXIST_ON_LOCAL,
        DOWNLOAD_FAIL
    }

    private boolean isVideo;
    private String filePath;
    private String thumbnailFilePath;
    private String timeDesc;
    private Date date;
    private SnapState snapState;

    private String location;
    private String gpsDesc;

    public void setSnapState(SnapState snapState) {
        this.snapState = snapState;
    }

    public SnapState getSnapState(){
        return snapState;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public boolean isVideo(){
        return isVideo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation(){
        return location;
    }

    public void setGpsDesc(String gpsDesc) {
        this.gpsDesc = gpsDesc;
    }

    public String getGpsDesc() {
        return gpsDesc;
    }

    /**
     * gpsDesc is "x-y" from the snap file name, either part may be negative, e.g. "121.47-31.23";
     * x is the longitude and y the latitude. Without gpsDesc both read "0".
     */
    public String getX() {
        // The separator search starts at index 1, so a negative x keeps its minus sign:
        // "-73.9-40.7" gives x "-73.9" and y "40.7", and "121.47--31.23" gives y "-31.23". With no
        // dash after the first character, getX throws StringIndexOutOfBoundsException.
        return gpsDesc == null ? "0" : gpsDesc.substring(0, gpsDesc.indexOf('-', 1));
    }

    /**
     * With no separating dash, indexOf returns -1 and the whole gpsDesc is returned.
     */
    public String getY() {
        return gpsDesc == null ? "0" : gpsDesc.substring(gpsDesc.indexOf('-', 1) + 1);
    }

    /**
     * Throws NumberFormatException when the extracted part is not a number.
     */
    public double getLongitude() {
        return Double.parseDouble(getX());
    }

    public double getLatitude() {
        return Double.parseDouble(getY());
    }
}
