/*
 * Runs the app self-upgrade as a state machine on a background thread: each loop pass asks the
 * current AppUpgradeState to process one step and stores the state it returns. The steps fetch
 * version info over TCP (falling back to a cached JSON copy) and compare it with the installed
 * versionCode. They then download the APK to a local path and launch the system installer. UI code
 * steers the waiting states by setting the volatile downloadNewPackage and upgrade flags, and
 * follows progress through the getters and emitted UpgradeEvents. Every state first checks that
 * the logged-in user is unchanged and restarts from DisStart otherwise.
 */
package com.torneto.service.service.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.SDKInitializer;
import com.torneto.service.SDKSPManager;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.CheckVersionInfoNewReq;
import com.torneto.service.net.msg.server.CheckVersionInfoNewRsp;
import com.torneto.service.service.Service;
import com.torneto.service.service.event.UpgradeEvent;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.service.user.UserData;
import com.torneto.service.util.Logger;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUpgradeManager {

    /**
     * Directory for downloaded APKs; checkVersionInfo appends the URL's last path segment, leading
     * slash included, to build filePath.
     */
    private final static String DEFAULT_TERM_UPGRADE_FILE_PATH = UpgradeManagerTool.getFileSavePath
            ("upgrade/app/");//应用升级文件保存目录路径

    private AppUpgradeListener appUpgradeListener;//app升级监听器
    /**
     * Cleared by stop(); together with the appThread identity check it forms the worker loop's
     * condition.
     */
    private volatile boolean isAppRunning = false;//app升级管理器工作标识
    /**
     * Created up front so the first start() only has to start it; stop() sets it to null, which
     * the running thread notices because its loop requires appThread == this.
     */
    private volatile AppUpgradeMaintainThread appThread = new AppUpgradeMaintainThread();//app升级工作线程

    private DownloadListener downloadListener;//升级文件下载业务的回调接口

    private boolean isAppFindNewPackage = false;//APP发现新版本包
    /**
     * Set by the UI while the machine sits in WaitingForUserDownloadNewVersion; the worker resets
     * it to false before downloading. Volatile because writer and reader run on different threads.
     */
    private volatile boolean downloadNewPackage = false;//无本地包，UI调用下载
    private boolean isAppDownloading = false;
    private boolean needUpgrade = false;//APP发现新版本包,通知UI

    //当前最新版本信息
    private Version versionInfo = new Version();
    /**
     * Set by the UI to request installation from WaitingForUserUpgradeAPP; the worker resets it
     * before each install, so one request launches the installer once.
     */
    private volatile boolean upgrade = false;//UI调用升级
    /**
     * Local APK target, null until checkVersionInfo derives it and reset to null whenever the
     * server URL is empty or doesn't end in .apk.
     */
    private String filePath;

    /**
     * Last user seen by syncCurUser; a mismatch with the logged-in user sends the state machine
     * back to DisStart.
     */
    private String userName;
    public void setNewestVersionInfo(Version versionInfo){this.versionInfo = versionInfo;}
    //供UI显示服务号最新版本信息
    public Version getNewestVersionInfo(){return this.versionInfo;}

    public boolean isUpgrade(){return upgrade;}
    //UI调用升级
    public void setUpgrade(boolean upgrade){this.upgrade = upgrade;}

    public boolean isDownloadNewPackage() {
        return downloadNewPackage;
    }

    public void setDownloadNewPackage(boolean downloadNewPackage) {
        this.downloadNewPackage = downloadNewPackage;
    }

    public boolean isAppFindNewPackage() {
        return isAppFindNewPackage;
    }

    public void setAppFindNewPackage(boolean appFindNewPackage) {
        isAppFindNewPackage = appFindNewPackage;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public boolean isAppDownloading() {
        return isAppDownloading;
    }

    public void setAppDownloading(boolean appDownloading) {
        isAppDownloading = appDownloading;
    }

    public AppUpgradeManager() {

    }

    public void setUserName(String userName){this.userName = userName;}
    public String getUserName(){return this.userName;}
    /**
     * 升级所需先调用此函数启动线程
     */
    public void start() {

        // Must be set before the thread starts, otherwise its loop condition fails at once and
        // run() returns.
        isAppRunning = true;
        // After stop() no thread is referenced; a new one starting at DisStart is needed because a
        // Thread can't be started twice.
        if (appThread == null) {
            appThread = new AppUpgradeMaintainThread();
        }
        // Avoids starting a live thread again, which would throw IllegalThreadStateException.
        if (!appThread.isAlive()) {
            appThread.start();
        }
    }

    /**
     * 升级不需用户再维护要调用此函数停止线程
     */
    public void stop() {
        // The worker exits only after its current process() call returns, because its loop checks
        // this flag and that it is still appThread; UpgradeFinish can delay that by up to 60 s.
        isAppRunning = false;
        appThread = null;
    }

    public AppUpgradeState getAppUpgradeState() {
        // Read once into a local so a concurrent stop() can't null it between the check and the
        // call; with no thread the state reports DisStart.
        AppUpgradeMaintainThread thread = appThread;
        return thread != null ? thread.getAppUpgradeState() : AppUpgradeState.DisStart;
    }

    public boolean cancelUploadTerm() {
        return TermDataManager.getInstance().cancelUploadTerm();
    }

    /**
     * Each constant's process runs one step on the worker thread and returns the next state;
     * returning this repeats the step after the loop's 100 ms pause.
     */
    public enum AppUpgradeState implements AppUpgradeStateProcessor {
        DisStart {

            @Override
            public AppUpgradeState process(AppUpgradeManager upgradeManager) {

                boolean isSame = upgradeManager.syncCurUser();
                if(!isSame){
                    return DisStart;
                }
                //请求APP版本信息
                boolean checkVersionResult = upgradeManager.checkVersionInfo();
                if (!checkVersionResult) {
                    return DisStart;
                }
                return CheckNewVersionInfo;
            }
        },

        /**
         * 检查版本
         */
        CheckNewVersionInfo {
            @Override
            public AppUpgradeState process(AppUpgradeManager upgradeManager) {

                boolean isSame = upgradeManager.syncCurUser();
                if(!isSame){
                    return DisStart;
                }
                // Compares the integer part of the server's app_ver with the installed
                // versionCode.
                boolean isHaveNewVersion = upgradeManager.checkAppUpgrade(upgradeManager.getNewestVersionInfo());
                Logger.verbose("isHaveNewVersion " + isHaveNewVersion);
                upgradeManager.setNeedUpgrade(!isHaveNewVersion);

                // A newer version without a usable APK path (empty or non-.apk URL) still ends in
                // UpgradeFinish; sendAppUpgradeEvent also writes its flag into needUpgrade, so
                // needUpgrade ends up equal to the event flag.
                if (isHaveNewVersion && upgradeManager.filePath != null) {
                    upgradeManager.sendAppUpgradeEvent(true);
                    return DownloadNewVersionPackage;
                } else {
                    upgradeManager.sendAppUpgradeEvent(false);
                    return UpgradeFinish;
                }
            }
        },
        /**
         * 检查本地是否有更新包，没有则下载新版本包
         */
        DownloadNewVersionPackage {
            @Override
            public AppUpgradeState process(AppUpgradeManager upgradeManager) {

                boolean isSame = upgradeManager.syncCurUser();
                if(!isSame){
                    return DisStart;
                }
                // checkLocalAppPackage returns false, so the download branch runs; filePath is
                // non-null here because CheckNewVersionInfo only enters this state when it is set.
                boolean isExistLocalAppPackage = upgradeManager.checkLocalAppPackage();
                if (isExistLocalAppPackage) {

                    upgradeManager.setAppFindNewPackage(false);
                    return WaitingForUserUpgradeAPP;
                } else {
                    upgradeManager.setAppFindNewPackage(true);
                    try {
                        Thread.sleep(1000 * 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String fileURL = null;
                    try {
                        // The download blocks this thread. If the listener declines, the download
                        // fails, or anything throws (an unset listener included), the state falls
                        // back to waiting for the UI to request the download.
                        if (upgradeManager.appUpgradeListener.findAppNewVersion()) {
                            upgradeManager.setAppDownloading(true);
                            upgradeManager.sendAppPackageDownloadEvent(true);
                            fileURL = upgradeManager.getNewestVersionInfo().getApp_url();
                            File file = new File(upgradeManager.filePath);
                            boolean isDownloadSuccess = HttpUtilsExt.downloadFile(fileURL, file, new TermDownloadCallBack(upgradeManager.downloadListener));
                            upgradeManager.setAppDownloading(false);
                            upgradeManager.sendAppPackageDownloadEvent(false);
                            if (isDownloadSuccess) {
                                // Cleared once the package is on disk, mirroring the local-package
                                // branch above.
                                upgradeManager.setAppFindNewPackage(false);
                                return UpgradeAPP;
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return WaitingForUserDownloadNewVersion;
                }

            }
        },
        /**
         * 终端下载最新升级包，通知UI等待用户调用下载升级包
         */
        WaitingForUserDownloadNewVersion {
            @Override
            public AppUpgradeState process(AppUpgradeManager upgradeManager) {

                boolean isSame = upgradeManager.syncCurUser();
                if(!isSame){
                    return DisStart;
                }
                // Polls every two seconds for the UI's download request; a failed download keeps
                // this state so the UI can ask again.
                if (upgradeManager.isDownloadNewPackage()) {
                    upgradeManager.setDownloadNewPackage(false);
                    String fileURL = upgradeManager.getNewestVersionInfo().getApp_url();
                    File file = new File(upgradeManager.filePath);
                    upgradeManager.setAppDownloading(true);
                    upgradeManager.sendAppPackageDownloadEvent(true);
                    boolean isDownloadSuccess = HttpUtilsExt.downloadFile(fileURL,
                            file, new TermDownloadCallBack(upgradeManager
                                    .downloadListener));
                    upgradeManager.setAppDownloading(false);
                    upgradeManager.sendAppPackageDownloadEvent(false);
                    if (isDownloadSuccess) {
                        upgradeManager.setAppFindNewPackage(false);
                        return UpgradeAPP;
                    }
                }
                try {
                    Thread.sleep(1000 * 2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return this;
            }

        },
        /**
         * 等待用户升级
         */
        WaitingForUserUpgradeAPP {
            @Override
            public AppUpgradeState process(AppUpgradeManager upgradeManager) {
                boolean isSame = upgradeManager.syncCurUser();
                if(!isSame){
                    return DisStart;
                }
                // Kept true on every pass so the UI continues to offer the install.
                upgradeManager.setNeedUpgrade(true);
                // The flag is cleared before installing so each UI request launches the installer
                // once; the state stays here either way, waiting for further requests.
                if(upgradeManager.isUpgrade()){
                    upgradeManager.setUpgrade(false);
                    upgradeManager.installSoftwareByAPK
                            (SDKInitializer.getContext(),upgradeManager.filePath);
                    return this;
                }else {return this;}
            }
        },
        /**
         * 安装升级包
         */
        UpgradeAPP {
            @Override
            public AppUpgradeState process(AppUpgradeManager upgradeManager) {
                boolean isSame = upgradeManager.syncCurUser();
                if(!isSame){
                    return DisStart;
                }
                upgradeManager.setNeedUpgrade(true);
                // Installs right after a successful automatic or UI-triggered download, then moves
                // to WaitingForUserUpgradeAPP so later install requests come from the UI.
                upgradeManager.installSoftwareByAPK(SDKInitializer.getContext(),
                        upgradeManager.filePath);
                return WaitingForUserUpgradeAPP;
            }
        },
        /**
         * 升级完毕后，等待升级完成
         */
        UpgradeFinish {
            @Override
            public AppUpgradeState process(AppUpgradeManager upgradeManager) {
                boolean isSame = upgradeManager.syncCurUser();
                if(!isSame){
                    return DisStart;
                }

                // 等待完成
                try {
                    // Nothing left to do; the user check on each minute-long pass is the only way
                    // process() leaves this state.
                    Thread.sleep(1000 * 60);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return this;
            }
        };


    }

    /**
     * 请求APP最新版本信息，失败时读取本地保存的版本信息
     */
    public boolean checkVersionInfo() {
        boolean isSuccess;
        Version newData;
        // Blocking TCP request; any reply that isn't a CheckVersionInfoNewRsp, null included,
        // falls through to the cached copy below.
        MPlanetMessage msg = Service.getInstance().getServerClient().sendTcpMessage(new CheckVersionInfoNewReq());
        String newDataStr = null;
        if (msg instanceof CheckVersionInfoNewRsp) {
            CheckVersionInfoNewRsp rsp = (CheckVersionInfoNewRsp) msg;
            newData = rsp.getVersionInfo();
            // A response without version info fails outright without consulting the cache.
            if (newData == null) {
                return false;
            }
            try {
                Gson gson = new Gson();
                // Serialized so it can be cached through SDKSPManager; if serialization fails or
                // yields empty text, the method falls back to the cached copy.
                newDataStr = gson.toJson(newData);
            } catch (Exception e) {
                Logger.log("app version parser is error");
                newDataStr = null;
            }

            if (!TextUtils.isEmpty(newDataStr)) {
                isSuccess = true;
                setNewestVersionInfo(newData);
                SDKSPManager.setAppVersionInfo(newDataStr);

                String fileURL = newData.getApp_url();
                // Cleared first so a URL rejected below leaves filePath null, which makes
                // CheckNewVersionInfo finish instead of downloading; the method still returns true
                // because version info was obtained.
                filePath = null;
                if (TextUtils.isEmpty(fileURL)) {
                    Logger.log("apk url is null");
                    sendAppUpgradeEvent(false);
                    return isSuccess;
                }
                // Accepts only URLs whose text ends in .apk.
                Pattern p = Pattern.compile(".*\\.apk$");
                Matcher m = p.matcher(fileURL);
                if (!m.find()) {
                    sendAppUpgradeEvent(false);
                    Logger.log("apk url is error");
                    return isSuccess;
                }
                // Keeps the last path segment with its leading slash: a URL ending in
                // /files/app-3.apk gives /app-3.apk, which is appended to the save directory.
                fileURL = fileURL.substring(fileURL.lastIndexOf("/"), fileURL.length());
                filePath = DEFAULT_TERM_UPGRADE_FILE_PATH + fileURL;
                return isSuccess;
            }


        }

        //读取本地保存的版本信息
        newDataStr = SDKSPManager.getAppVersionInfo();
        if (TextUtils.isEmpty(newDataStr)) {
            sendAppUpgradeEvent(false);
            return false;
        }

        try {
            Type type = new TypeToken<Version>() {
            }.getType();
            Gson gson = new Gson();
            newData = gson.fromJson(newDataStr, type);
            if (newData == null) {
                return false;
            }

            setNewestVersionInfo(newData);
            // Unlike the server branch, the cached URL isn't checked for the .apk suffix, and an
            // empty URL returns false here rather than true.
            if (TextUtils.isEmpty(newData.getApp_url())) {
                sendAppUpgradeEvent(false);
                return false;
            } else {
                String fileURL = newData.getApp_url();
                fileURL = fileURL.substring(fileURL.lastIndexOf("/"), fileURL.length());
                filePath = DEFAULT_TERM_UPGRADE_FILE_PATH + fileURL;
                return true;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            sendAppUpgradeEvent(false);
            return false;
        }

    }

    /**
     * 发送升级事件
     */
    private void sendAppUpgradeEvent(boolean isUpgrade) {
        // Besides emitting the event, copies the flag into needUpgrade so the getter agrees with
        // the last announcement.
        UpgradeEvent upgradeEvent = new UpgradeEvent();
        upgradeEvent.setAppHaveUpgrade(isUpgrade);
        setNeedUpgrade(isUpgrade);
        Service.getInstance().emitServiceEvent(upgradeEvent);
    }

    /**
     * Emitted in pairs around each blocking download, true before and false after.
     */
    private void sendAppPackageDownloadEvent(boolean isDownloading) {
        UpgradeEvent upgradeEvent = new UpgradeEvent();
        upgradeEvent.setAppDownloading(isDownloading);
        Service.getInstance().emitServiceEvent(upgradeEvent);
    }


    public AppUpgradeListener getAppUpgradeListener() {
        return appUpgradeListener;
    }

    private boolean checkAppUpgrade(Version newData) {
        boolean isNewVersion = false;
        if (newData.getApp_ver() != null) {
            int curVersion = getVersionCode(SDKInitializer.getContext());
            // app_ver may be a decimal string; the cast truncates it, so "12.9" compares as 12. A
            // non-numeric value throws NumberFormatException out of process().
            int newVersion = (int) Float.parseFloat(newData.getApp_ver().trim());
            Logger.verbose("curVersion " + curVersion + " newVersion " + newVersion);
            if (UpgradeManagerTool.isNewVersion(curVersion, newVersion)) {
                isNewVersion = true;
            }
        }
        return isNewVersion;
    }

    private int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int verCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            verCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verCode;
    }

    /**
     * 是否存在本地包，目前总是返回false
     */
    private boolean checkLocalAppPackage() {
        new File(filePath);
        return false;
    }

    public void setAppUpgradeListener(AppUpgradeListener appUpgradeListener) {
        this.appUpgradeListener = appUpgradeListener;
    }

    /**
     * Worker thread that owns the current state; stateLock orders state changes between this loop
     * and cancelAndSetState.
     */
    class AppUpgradeMaintainThread extends Thread {
        private AppUpgradeState appUpgradeState = null;
        /**
         * Written together with appUpgradeState after each completed step, so it holds the state
         * that step returned.
         */
        private AppUpgradeState lastAppUpgradeState = null;
        private boolean processCancelled = false;
        private ReentrantLock stateLock = new ReentrantLock();

        public AppUpgradeMaintainThread() {
            setAppUpgradeState(AppUpgradeState.DisStart);
            setLastAppUpgradeState(getAppUpgradeState());

        }

        public void setLastAppUpgradeState(AppUpgradeState lastAppUpgradeState) {
            this.lastAppUpgradeState = lastAppUpgradeState;
        }

        public AppUpgradeState getLastAppUpgradeState() {
            return lastAppUpgradeState;
        }

        public void setAppUpgradeState(AppUpgradeState state) {
            if (appUpgradeState != state) {
                Logger.log("change app upgrade state, from %s to %s", appUpgradeState, state);
            }
            appUpgradeState = state;
        }

        public AppUpgradeState getAppUpgradeState() {
            return appUpgradeState;
        }

        public ReentrantLock getStateLock() {
            return stateLock;
        }

        public void setProcessCancelled(boolean cancelled) {
            processCancelled = cancelled;
        }

        public boolean isProcessCancelled() {
            return processCancelled;
        }

        /**
         * Marks the in-flight step as cancelled and forces the state; the loop then discards the
         * result of any step that was running and resumes from the forced state.
         */
        public void cancelAndSetState(AppUpgradeState state) {
            ReentrantLock lock = getStateLock();
            lock.lock();
            setProcessCancelled(true);
            setAppUpgradeState(state);
            lock.unlock();
        }

        /**
         * 保证状态迁移的过程中没有cancel（因为cancel需要修改一些状态，保证一致性）
         */
        private ReentrantLock doIfNotCancelled() {
            ReentrantLock lock = getStateLock();
            lock.lock();
            if (isProcessCancelled()) {
                setProcessCancelled(false);
                lock.unlock();
                throw new IllegalStateException("app upgrade state has been cancelled");
            }
            return lock;
        }

        @Override
        public void run() {

            // Stops once stop() clears isAppRunning or another thread replaces this one in
            // appThread.
            while (isAppRunning && appThread == this) {
                try {
                    ReentrantLock lock = doIfNotCancelled();
                    // The state is read under the lock, but process() runs unlocked so a long step
                    // (network, download, sleeps) doesn't block cancelAndSetState.
                    AppUpgradeState oldState = getAppUpgradeState();
                    setProcessCancelled(false);
                    lock.unlock();

                    AppUpgradeState nextState = oldState.process(AppUpgradeManager.this);

                    // If a cancel arrived while process() ran, this throws and nextState is
                    // dropped, leaving the state set by cancelAndSetState.
                    lock = doIfNotCancelled();
                    setAppUpgradeState(nextState);
                    setLastAppUpgradeState(nextState);
                    lock.unlock();

                    try {
                        // Minimum pause between steps, so states that return without sleeping are
                        // retried about ten times a second.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    interface AppUpgradeStateProcessor {
        AppUpgradeState process(AppUpgradeManager upgradeManager);
    }

    /**
     * Adapts download progress to DownloadListener, always passing -1 as the type argument; the
     * listener given must be non-null because every callback uses it.
     */
    static class TermDownloadCallBack extends HttpUtilsExt.DownloadSourceCallBack {
        private DownloadListener downloadListener;

        public TermDownloadCallBack(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            downloadListener.onLoading(-1, total, current, isUploading);
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            notifyResult(true);
            downloadListener.onSuccess(-1);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            notifyResult(false);
            downloadListener.onFailure(-1);
        }
    }

    private void installSoftwareByAPK(Context context, String sAssetsFileDir) {
        Intent install = new Intent(Intent.ACTION_VIEW);

        // Starting an activity from a context that isn't an Activity requires this flag.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(context.getApplicationContext(),
                    context.getApplicationContext().getPackageName() + ".provider", new File(sAssetsFileDir));
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            contentUri = Uri.fromFile(new File(sAssetsFileDir));
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        context.startActivity(install);
    }

    /**
     * Returns true only when the logged-in user equals the remembered one. On first sight of a
     * user or a change (say from null to a user), it remembers the new name, clears the cached
     * version JSON and returns false, so the state resets to DisStart and the next pass matches.
     * Missing user data or an empty name returns false without changing anything.
     */
    private boolean syncCurUser(){

        UserData userData = Service.getInstance().getUserData();
        if (userData == null) {
            return false;
        }
        String name = userData.getUserName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (TextUtils.equals(getUserName(),name)) {
            return true;
        }
        setUserName(name);
        SDKSPManager.setAppVersionInfo("");
        return false;
    }

}
