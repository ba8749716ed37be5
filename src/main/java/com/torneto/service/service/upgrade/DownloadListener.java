/*
 * Progress and result callbacks for a download; the app upgrade path passes -1 as type.
 */
package com.torneto.service.service.upgrade;

/**
 * 下载业务回调接口，细化函数回调
 */

public interface DownloadListener {

    public void onLoading(int type, long count, long current, boolean isDownloading);

    public void onStart();

    public void onFailure(int type);

    public void onSuccess(int type);
}
