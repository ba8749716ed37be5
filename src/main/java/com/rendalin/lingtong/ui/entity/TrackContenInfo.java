/*
 * Holds five arrays about track entries: GPS paths, thumbnails, time texts, playback files and
 * boolean track types. Nothing checks that their lengths agree, so code reading them by a shared
 * index has to keep them aligned itself.
 */
package com.rendalin.lingtong.ui.entity;

public class TrackContenInfo {
    private String[] gpsPath;
    private String[] thumbnailPath;
    private String[] timeDesc;
    private String[] playFilePath;
    private boolean[] trackType;

    public String[] getGpsPath() {
        return gpsPath;
    }

    /**
     * The array reference is stored as passed, so later changes the caller makes to its elements
     * show through getGpsPath.
     */
    public void setGpsPath(String[] gpsPath) {
        this.gpsPath = gpsPath;
    }

    public String[] getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String[] thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String[] getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String[] timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String[] getPlayFilePath() {
        return playFilePath;
    }

    public void setPlayFilePath(String[] playFilePath) {
        this.playFilePath = playFilePath;
    }

    public void setTrackType(boolean[] trackType) {
        this.trackType = trackType;
    }

    public boolean[] getTrackType() {
        return trackType;
    }
}
