/*
 * A Group carrying a package download status, NO_DOWNLOAD until set, with the same status-to-text
 * lookup as DeviceDetail.
 */
package com.torneto.service.service.upgrade;

import android.content.Context;

import com.torneto.service.SDKInitializer;

/**
 * 升级组信息
 */

public class GroupDetail extends Group {

    private PackageDownloadStatus downloadStatus = PackageDownloadStatus.NO_DOWNLOAD;

    public PackageDownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(PackageDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Looks the text up by resource name with getIdentifier; a missing name yields id 0, for which
     * getString throws Resources.NotFoundException. Statuses outside the three cases give an empty
     * string.
     */
    public String getDownloadStatusContent(){
        String downloadContent = "";
        Context context = SDKInitializer.getContext();
        switch (downloadStatus){
            case NO_DOWNLOAD:
                downloadContent = context.getString(context.getResources()
                        .getIdentifier("sdk_no_download","string",context.getPackageName()));
                break;
            case DOWNLOAD_COMPLETE:
                downloadContent = context.getString(context.getResources()
                        .getIdentifier("sdk_download_complete","string",context.getPackageName()));
                break;
            case DOWNLOADING:
                downloadContent = context.getString(context.getResources()
                        .getIdentifier("sdk_downloading","string",context.getPackageName()));
                break;
        }
        return downloadContent;
    }
}
