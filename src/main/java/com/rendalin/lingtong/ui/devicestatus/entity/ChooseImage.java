package com.rendalin.lingtong.ui.devicestatus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked media file of a maintenance record: its path and its type (0 the "add" tile, 1 video,
 * 2 image, as MaintenanceAdapter numbers them). Parcelable so that lists of it travel as extras.
 */
public class ChooseImage implements Parcelable {
    private String path;
    private int type;

    public ChooseImage() {
    }

    protected ChooseImage(Parcel in) {
        path = in.readString();
        type = in.readInt();
    }

    public static final Creator<ChooseImage> CREATOR = new Creator<ChooseImage>() {
        @Override
        public ChooseImage createFromParcel(Parcel in) {
            return new ChooseImage(in);
        }

        @Override
        public ChooseImage[] newArray(int size) {
            return new ChooseImage[size];
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(type);
    }
}
