/*
 * Upload progress listener that turns the completion report into a wake-up for a thread blocked on
 * its monitor object. completed stores the success flag and notifies on notifySignal, while
 * started and transferred ignore progress.
 */
package com.torneto.service.service.upgrade;

import com.torneto.service.service.termdata.UploadProgressListener;

@Deprecated
public class TermUploadProgressListener implements UploadProgressListener {

    private Object notifySignal = new Object();
    private boolean succeed = false;

    public Object getNotifySignal() {
        return notifySignal;
    }

    public void setNotifySignal(Object notifySignal) {
        this.notifySignal = notifySignal;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    /**
     * Sets the flag before notifying. A waiter must synchronise on the object that getNotifySignal
     * returns, so any replacement through setNotifySignal has to happen before anyone starts
     * waiting.
     */
    public void notifiyResult(boolean ret) {
        setSucceed(ret);

        synchronized (notifySignal) {
            notifySignal.notify();
        }
    }

    @Override
    public void started(String remoteFilePath) {
    }

    @Override
    public void transferred(String remoteFilePath, int percent, int speed) {
    }

    @Override
    public void completed(String remoteFilePath, boolean succeed) {
        notifiyResult(succeed);
    }

}
