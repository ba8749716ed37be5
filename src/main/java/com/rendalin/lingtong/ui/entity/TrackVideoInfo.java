/*
 * Holds one entry's time text, thumbnail path, playback file path and event flag, all set only
 * through setters and defaulting to null or false.
 */
package com.rendalin.lingtong.ui.entity;

public class TrackVideoInfo {
    private String timeDesc;
    private String thumbnailPath;
    private String playFilePath;
    private boolean isEvent;

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getPlayFilePath() {
        return playFilePath;
    }

    public void setPlayFilePath(String playFilePath) {
        this.playFilePath = playFilePath;
    }

    public boolean isEvent() {
        return isEvent;
    }

    /**
     * The isEvent/setEvent pair follows the JavaBeans naming for a boolean, so bean-style tools
     * see a property named event.
     */
    public void setEvent(boolean event) {
        isEvent = event;
    }
}
