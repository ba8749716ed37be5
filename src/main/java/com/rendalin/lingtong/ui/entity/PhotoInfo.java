package com.rendalin.lingtong.ui.entity;

/**
 * One image of the phone's media store: its id and its path, plain and as a "file://" URI.
 */
public class PhotoInfo {
    private int image_id;
    private String path_absolute;
    private String path_file;

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }
}
