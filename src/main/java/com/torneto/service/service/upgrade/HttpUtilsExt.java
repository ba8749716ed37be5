/*
 * Downloads a file over HTTP synchronously on top of the asynchronous xUtils HttpUtils client.
 * downloadFile starts the transfer into a sibling ".tmp" file and then waits on the callback's
 * monitor object. DownloadSourceCallBack records success or failure and wakes that waiter from
 * onSuccess or onFailure. The temporary file is renamed onto the target only after a successful
 * download, so the target name appears only once the whole file has arrived. On failure the
 * temporary file is removed.
 */
package com.torneto.service.service.upgrade;

import com.torneto.service.util.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtilsExt {

    public static class DownloadSourceCallBack extends RequestCallBack<File> {

        /**
         * Monitor shared between the caller blocked in downloadFile and the thread delivering
         * callbacks; the two-argument downloadFile creates a fresh callback, and so a fresh
         * monitor, for each call.
         */
        private Object notifySignal = new Object();
        private boolean succeed = false;

        public Object getNotifySignal() {

            return notifySignal;
        }

        /**
         * Stores the outcome before notifying, so the woken caller reads the final value through
         * isSucceed.
         */
        public void notifyResult(boolean ret) {
            setSucceed(ret);

            synchronized (notifySignal) {
                notifySignal.notify();
            }
        }

        public void setSucceed(boolean succeed) {
            this.succeed = succeed;
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Logs progress as a whole percentage, e.g. 512 of 2048 bytes logs 25.
            Logger.log("on downloading(%d)", (current * 100) / (total));
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            notifyResult(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            notifyResult(false);
        }

    }

    public static boolean downloadFile(String url, File targetFile) {
        DownloadSourceCallBack callback = new DownloadSourceCallBack();
        return downloadFile(url, targetFile, callback);
    }

    public static boolean downloadFile(String url, File targetFile,
                                       DownloadSourceCallBack callback) {
        boolean ret = false;
        if (null != url && null != targetFile) {
            // An existing target is removed first, so after a failed download the target path is
            // absent rather than holding old content.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // Backslash separators are turned into forward slashes, e.g. dir\x.jpg is requested as
            // dir/x.jpg.
            url = url.replace("\\", "/");

            File tmpTargetFile = new File(targetFile.getAbsolutePath()
                    + ".tmp");
            HttpUtils http = new HttpUtils();
            // Block until the asynchronous download reports its result
            synchronized (callback.getNotifySignal()) {
                // The download starts while this thread holds the monitor, and notifyResult also
                // synchronises on it, so the notify cannot run until wait below has released the
                // lock.
                HttpHandler<File> handler = http.download(url, tmpTargetFile.getAbsolutePath(), false,
                        false, callback);
                try {
                    callback.getNotifySignal().wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // On interrupt the transfer is cancelled and the interrupt flag is restored;
                    // isSucceed then reads false unless a result had already been stored.
                    handler.cancel();
                    Thread.currentThread().interrupt();
                }
                ret = callback.isSucceed();
            }

            if (ret) {
                // The rename's result becomes the return value, so a failed rename also counts as
                // failure and triggers the temporary-file cleanup below.
                ret = tmpTargetFile.renameTo(targetFile);
            }
            if (!ret) {
                if (tmpTargetFile.exists()) {
                    tmpTargetFile.delete();
                }
            }
            Logger.log("download file %s, url:%s, cacheFile:%s",
                    ret ? "succeed" : "fail", url, targetFile);
        }
        return ret;
    }

}
