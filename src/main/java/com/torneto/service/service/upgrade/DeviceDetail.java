/*
 * A Device extended with a package download status (NO_DOWNLOAD until set) and a Group;
 * getDownloadStatusContent turns the status into display text from resources.
 */
package com.torneto.service.service.upgrade;

import android.content.Context;

import com.torneto.service.SDKInitializer;

public class DeviceDetail extends Device {

    private PackageDownloadStatus downloadStatus = PackageDownloadStatus.NO_DOWNLOAD;
    private Group group;



    public PackageDownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(PackageDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Group getGroupInfo() {
        return group;
    }

    public void setGroupInfo(Group group) {
        this.group = group;
    }

    /**
     * Resolves the string resources by name in the running app's package at call time, so
     * sdk_no_download, sdk_download_complete and sdk_downloading must exist there; any other
     * status returns an empty string.
     */
    public String getDownloadStatusContent() {
        String downloadContent = "";
        Context context = SDKInitializer.getContext();
        switch (downloadStatus) {
            case NO_DOWNLOAD:
                downloadContent = context.getString(context.getResources().getIdentifier
                        ("sdk_no_download", "string", context.getPackageName()));
                break;
            case DOWNLOAD_COMPLETE:
                downloadContent = context.getString(context.getResources().getIdentifier
                        ("sdk_download_complete", "string", context.getPackageName()));
                break;
            case DOWNLOADING:
                downloadContent = context.getString(context.getResources().getIdentifier
                        ("sdk_downloading", "string", context.getPackageName()));
                break;
        }
        return downloadContent;
    }
}
