/*
 * Tracks whether the app's own process is in the foreground by asking ActivityManager again
 * whenever an activity starts or stops. When the answer differs from the stored one, the new state
 * is stored and the listener, if one is set, is told on a freshly started thread, so the callback
 * never runs on the caller's thread.
 */
package com.torneto.service.service;

import android.app.ActivityManager;
import android.content.Context;

import com.torneto.service.SDKInitializer;

import java.util.List;

public class RunningStateManager {

    private boolean isForeground = false;

    private RunningStateListener listener = null;

    public void activityOnStart() {
        handleStateChange();
    }

    public void activityOnStop() {
        handleStateChange();
    }

    public boolean isForeground() {
        return isForeground;
    }

    public void setListener(RunningStateListener listener) {
        this.listener = listener;
    }


    /**
     * Looks for the process whose name equals the package name and whose importance is
     * IMPORTANCE_FOREGROUND; a null process list counts as background.
     */
    private boolean isAppOnForeground() {
        Context context = SDKInitializer.getContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) &&
                    appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void handleStateChange() {
        boolean oldIsForeground = isForeground();
        isForeground = isAppOnForeground();
        if (oldIsForeground != isForeground) {
            // Copied into a final local so the anonymous thread can use it and keeps the listener
            // that was set at the time of the change.
            final RunningStateListener listener = this.listener;
            if (listener != null) {
                new Thread() {

                    @Override
                    public void run() {
                        // Passes the flag as it reads when the new thread runs.
                        listener.onStateChanged(isForeground());
                    }

                }.start();
            }
        }
    }

    public interface RunningStateListener {
        void onStateChanged(boolean isForeground);
    }
}
