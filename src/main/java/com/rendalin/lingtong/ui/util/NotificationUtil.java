/*
 * Posts and cancels a download-progress notification whose body is a custom RemoteViews layout
 * with a title, the current date and time, a 0–100 progress bar, byte counts and a percentage.
 * Each show call first rebuilds the shared Notification through initNotification, which also
 * fetches the NotificationManager the first time. It then swaps in a fresh content view and posts
 * under the given ID, so repeated calls with one ID update a single entry. The app and term
 * variants differ only in title and ID. isNotificationEnabled separately checks, by importance
 * level and a reflective AppOpsManager query, whether the app may post notifications.
 */
package com.rendalin.lingtong.ui.util;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;

import com.rendalin.lingtong.App;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import top.zibin.luban.R;

public class NotificationUtil {

    private static Notification notification;
    private static NotificationManager nm;
    /**
     * Taken once at class load from the clock and truncated to int; the term ID is one higher, so
     * the two notifications never replace each other.
     */
    public static int DEFAULT_APP_NOTIFICATION_ID = (int) System.currentTimeMillis();
    public static int DEFAULT_TERM_NOTIFICATION_ID = DEFAULT_APP_NOTIFICATION_ID + 1;

    private static void initNotification() {
        if (nm == null) {
            nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // On Android O and later a notification must name a channel, so channel "1" is created
        // with low importance and no sound, keeping repeated progress updates quiet, and the
        // builder is bound to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1";
            String name = "update";
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            nm.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(App.getContext());
            builder.setContentText("");
            builder.setContentTitle(App.getContext().getResources().getString(R.string.app_name));
            builder.setSmallIcon(com.fenlezo.zhihuihezi.R.drawable.ic_launcher);
            //设置大图标
            Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), com.fenlezo.zhihuihezi.R.drawable.ic_launcher);
            builder.setLargeIcon(bitmap);
            builder.setChannelId(id);
            //获取构建好的通知
            notification = builder.build();
        } else {
            notification = new Notification.Builder(App.getContext()).
                    setContentTitle(App.getContext().getResources().getString(R.string.app_name)).setSmallIcon(com.fenlezo.zhihuihezi.R.drawable.ic_launcher).
                    setWhen(System.currentTimeMillis()).
                    build();
            // Assigning replaces every other flag with just the ongoing flag, so on older versions
            // the user cannot swipe the progress entry away.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }

    }

    public static void showTermNotification(int notificationID, long finished, long total) {
        showNotification(notificationID, finished, total, App.getContext().getResources().getString(com.fenlezo.zhihuihezi.R.string.term_name));
    }

    public static void showAppNotification(long finished, long total) {
        showNotification(DEFAULT_APP_NOTIFICATION_ID, finished, total, App.getContext().getResources().getString(R.string.app_name));
    }

    public static void showNotification(int notificationID, long finished, long total, String title) {
        initNotification();
        Context mContext = App.getContext();
        // Percentage by float division, then truncated: 512 of 2048 bytes gives 0.25 * 100 = 25,
        // shown as 25% and as bar position 25 of 100.
        long progress = (long) ((float) finished / (float) total * 100);
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), com.fenlezo.zhihuihezi.R.layout.notification);
        rv.setTextViewText(com.fenlezo.zhihuihezi.R.id.iv_notification_name, title);
        rv.setTextViewText(com.fenlezo.zhihuihezi.R.id.iv_notification_time, new SimpleDateFormat("yyyy年MM月dd日    HH:mm ", Locale.getDefault()).format(System.currentTimeMillis()));
        rv.setProgressBar(com.fenlezo.zhihuihezi.R.id.notification_progress, 100, (int) progress, false);
        // Only the finished size goes through the format string; the slash and total size are
        // appended after it.
        rv.setTextViewText(com.fenlezo.zhihuihezi.R.id.iv_notification_content, String.format(mContext.getResources().getString(com.fenlezo.zhihuihezi.R.string.download_progress_hint), CommonUtils.convertFileSize(finished)) + "/" + CommonUtils.convertFileSize(total));
        rv.setTextViewText(com.fenlezo.zhihuihezi.R.id.iv_notification_progress, progress + "%");
        // Setting contentView directly overrides the builder's standard layout, and notify with an
        // existing ID updates that entry in place.
        notification.contentView = rv;
        nm.notify(notificationID, notification);
    }

    public static void cancelNotification(int notificationID) {
        // nm stays null until the first show call, so cancelling before anything was posted does
        // nothing.
        if (nm != null)
            nm.cancel(notificationID);
    }

    public static void cancelTermNotification() {
        cancelNotification(DEFAULT_TERM_NOTIFICATION_ID);
    }

    public static void cancelAppNotification() {
        cancelNotification(DEFAULT_APP_NOTIFICATION_ID);
    }

    /**
     * Returns false when the app's notification importance is none on O and later; otherwise the
     * answer comes from the reflective op check below.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        String CHECK_OP_NO_THROW = "checkOpNoThrow";
        String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument to get is ignored; its value is the op code
            // passed to checkOpNoThrow.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // Only MODE_ALLOWED counts as enabled; any other mode yields false.
            return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            // Any lookup or invocation failure is logged and falls through to false.
            e.printStackTrace();
        }
        return false;
    }

}
