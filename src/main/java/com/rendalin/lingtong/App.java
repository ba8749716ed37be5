/*
 * Application subclass that runs all startup initialisation only in the process whose name matches
 * the one checked in onCreate. In that process, init sets the static context and then sets up the
 * crash handler, the service SDK, a background service, the map SDK, logging, the image loader,
 * sharing, lifecycle tracking, push and crash reporting, in that order. It holds static state read
 * elsewhere: the application context, the current activity updated by lifecycle callbacks, and a
 * settable Handler. Activity start and stop events are forwarded to the Service singleton's
 * running-state manager.
 */
package com.rendalin.lingtong;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torneto.service.SDKInitializer;
import com.torneto.service.service.Service;
import com.torneto.service.util.Logger;
import com.torneto.service.util.MetaUtil;
import com.rendalin.lingtong.ui.LiveTelecastService;
import com.rendalin.lingtong.ui.share.ShareManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

 public class App extends MultiDexApplication {

    /**
     * Null until init runs; processes that skip init never set it, so App.getContext() and
     * APPSPManager see null there.
     */
    private static Context context;
    public static final String URL_DEBUG_LOGSET = "DEBUG_LOGSET";
    public static final String URL_META_DATA_DEBUG_LOG = "DEBUG_LOG";
    /**
     * Holds whichever activity was most recently created or resumed; it is not cleared when that
     * activity is destroyed.
     */
    private static Activity curActivity;
    private static Handler temlistHandler;
    public static  boolean mark = false;

    /**
     * Default mode string; initLogger may replace it with the value from the manifest meta-data.
     */
    public static String debug_log = "open_debug_log";
    private boolean debug = true;
    /**
     * Registered only from init, so these callbacks run only in the process that passed the name
     * check.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            curActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Each start is forwarded, paired with the stop forwarded in onActivityStopped for the
            // same activity.
            Service.getInstance().getRunningStateManager().activityOnStart();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            curActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Service.getInstance().getRunningStateManager().activityOnStop();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // A null result, when the pid is not found, skips init entirely.
        String processName = getProcessName(this,
                android.os.Process.myPid());
        if (processName != null) {

            // Any other process of the app skips init, leaving all SDKs and the static context
            // unset in that process.
            boolean isDefaultProcess = processName
                    .equals("com.fenlezo.zhihuihezi");
            if (isDefaultProcess) {
                init();
            }
        }

    }



    /**
     * 根据Pid得到进程名
     */
    public  String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as "name unknown".
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private void init() {
        // Set first because every later step passes context or relies on App.getContext().
        context = getApplicationContext();
        UICrashHandler uiCrashHandler =
                UICrashHandler.getInstance();
        uiCrashHandler.init(context);
        // Must run before initLogger, which reads SDKInitializer.getContext() to look up its
        // meta-data.
        SDKInitializer.initialize(context);
        startService(new Intent(this, LiveTelecastService.class));
        // Fully qualified to tell the map SDK's SDKInitializer apart from the imported com.torneto
        // class of the same name.
        com.baidu.mapapi.SDKInitializer.initialize(context);
        initLogger();
        initImageLoader();
        initUMShare();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        initJpush();
        initBugly();

    }



    private void initLogger() {
        try {
            String debug_log_temp = MetaUtil.getAppMetaData(SDKInitializer.getContext(), URL_META_DATA_DEBUG_LOG);
            // An empty meta-data value or the literal DEBUG_LOGSET keeps the current debug_log
            // value; e.g. meta-data "close" sets debug_log to "close" and turns debug off.
            if (TextUtils.isEmpty(debug_log_temp) || TextUtils.equals(debug_log_temp, URL_DEBUG_LOGSET)) {
                debug_log_temp = debug_log;
            }
            debug_log = debug_log_temp;
            // Debug logging is on only when the value is exactly "open_debug_log".
            debug = TextUtils.equals(debug_log, "open_debug_log");
            Log.d("debug_log",debug_log);
            Logger.setDebug(debug);

        } catch (Exception e) {
            // Any failure while reading meta-data turns debug logging off.
            Logger.setDebug(false);
        }

    }

    private void initBugly() {

        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppReportDelay(20000);   //20s

        CrashReport.initCrashReport(context, strategy);
        // A user id is attached only when both the data manager and its current user name are
        // non-null.
        if (Service.getInstance().getUserDataManager() != null && Service.getInstance().getUserDataManager().getCurrentUserName() != null) {
            CrashReport.setUserId(this, Service.getInstance().getUserDataManager().getCurrentUserName());
        }

    }



    private void initJpush() {
        // Push debug mode is turned on regardless of the debug flag computed in initLogger.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        String registrationID =JPushInterface.getRegistrationID(this);
        Logger.verbose("registrationID : "+registrationID);

    }

    private void initUMShare(){
        // Initialises the analytics SDK with an app key and the channel "umeng" for a phone device
        // type before ShareManager sets up sharing.
        UMConfigure.init(this,
                "YOUR_UMENG_APPKEY"
                ,"umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        final ShareManager manager = new ShareManager();
        manager.initManager();
    }

    public static Context getContext() {
        return context;
    }
    public static Handler getTemlistHandler() {
        return temlistHandler;
    }

    public static void setTemlistHandler(Handler temlistHandlesr) {
        temlistHandler = temlistHandlesr;
    }


    public void initImageLoader() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int[] screen = new int[]{dm.widthPixels, dm.heightPixels};
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)//设置线程优先级 小于默认3
                .memoryCacheSize(6 * 1024 * 1024)//内存缓存6M
                .threadPoolSize(3)
                .discCacheSize(60 * 1024 * 1024)//硬盘缓存60M
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5 加密
                .tasksProcessingOrder(QueueProcessingType.LIFO)//线程池任务优先级策略
                .memoryCacheExtraOptions(screen[0], screen[1]);//内存缓存数据设置
        ImageLoader.getInstance().init(config.build());
    }

    public static Activity getCurActivity() {
        return curActivity;
    }

    public static void setCurActivity(Activity curActivity) {
        App.curActivity = curActivity;
    }


    /**
     * Runs before onCreate, so MultiDex is installed before init loads classes from secondary dex
     * files.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
