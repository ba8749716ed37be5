/*
 * Receives JPush broadcasts, logs each one with all its extras, and branches on the intent action
 * string. Only custom messages lead to further work: processCustomMessage reads the EXTRA JSON
 * with Gson and shows a local notification. initNotification must run first, because it sets up
 * the static NotificationManager shared by all receivers and a fresh per-instance builder, and on
 * Android O and later it also creates the notification channel. getIntent picks the activity a tap
 * opens, based on whether the app is in the foreground and whether MainViewActivity is already in
 * the stack.
 */
package com.rendalin.lingtong.ui.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torneto.service.R;
import com.torneto.service.service.Service;
import com.torneto.service.service.data.JpushExtraData;
import com.torneto.service.util.Logger;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.start.MainViewActivity;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    /**
     * Each branch compares the action with a JPush action string, and only MESSAGE_RECEIVED leads
     * to more than logging. Any exception thrown in the body is caught and dropped without a log
     * line.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Extras are printed before the dispatch, so printBundle runs for every broadcast,
            // whatever its action.
            Bundle bundle = intent.getExtras();
            Logger.verbose("[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
            {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.verbose("[JpushReceiver] 接收Registration Id : " + regId);
            }
            else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
            { // 自定义消息
                    Logger.verbose("[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);
            }
            else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
            {
                Logger.verbose("[JpushReceiver] 接收到推送下来的通知");
                // Bundle.getInt gives 0 when the notification id extra is absent.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Logger.verbose("[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            }
            else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
            {
                Logger.verbose("[JpushReceiver] 用户点击打开了通知");
            }
            else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction()))
            {
                Logger.verbose("[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            }
            else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction()))
            {
                // Read from the intent itself, with false as the value when the extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.verbose("[JpushReceiver]" + intent.getAction() +" connected state change to "+connected);
            }
            else
            {
                Logger.verbose("[JpushReceiver] Unhandled intent - " + intent.getAction());
            }
        }
        catch (Exception e)
        {

        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle)
    {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet())
        {
            // The type is chosen per key because getString on an int or boolean extra returns
            // null, so these two keys are read with getInt and getBoolean.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID"))
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }
            else if(key.equals("cn.jpush.android.CONNECTION_CHANGE"))
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else if (key.equals("cn.jpush.android.EXTRA"))
            {
                // An empty or absent EXTRA string adds no lines and skips the JSON parse.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA")))
                {
                    Logger.verbose("This message has no Extra data");
                    continue;
                }

                try
                {
                    // Each top-level JSON key gets its own line under the EXTRA key, and optString
                    // turns nested values into their string form.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext())
                    {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                }
                catch (JSONException e)
                {
                    // Unparseable JSON adds no EXTRA lines, but the loop goes on with the
                    // remaining keys.
                    Logger.verbose("Get message extra JSON error!");
                }

            }
            else
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Static, so it is shared by every receiver instance; initNotification creates it the first
     * time it runs.
     */
    private static NotificationManager nm;
    /**
     * Replaced by initNotification on every custom message, so that call must come before any use
     * of the builder.
     */
    NotificationCompat.Builder builder;

    @SuppressWarnings( "deprecation" )
    private void processCustomMessage(Context context, Bundle bundle)
    {
        try
        {
            Gson gson = new Gson();
            // Gson returns null for a null EXTRA string, so getContent then throws, the catch
            // below logs it, and no notification is shown.
            JpushExtraData jpushExtraData = gson.fromJson(bundle.getString("cn.jpush.android.EXTRA"), JpushExtraData.class);
            String msg = jpushExtraData.getContent();
            String title = bundle.getString("cn.jpush.android.TITLE");
            initNotification(context);
            Bitmap bitmap =BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_logo);
            // getIntent only builds the tap intent; nothing starts until the user taps. The random
            // request code keeps PendingIntents of separate messages from being matched and
            // updated in place by FLAG_UPDATE_CURRENT.
            PendingIntent p = PendingIntent.getActivity(context,UUID.randomUUID().hashCode(),getIntent(context,bundle),PendingIntent.FLAG_UPDATE_CURRENT);
            // These setters overwrite the placeholder text, title and icons that initNotification
            // put on the builder. A null message becomes empty text, and a null title falls back
            // to the app_name string.
            builder.setContentIntent(p).setAutoCancel(true)
                    .setContentText(msg == null ? "" : msg)
                    .setContentTitle(title == null ? context.getResources().getString((top.zibin.luban.R.string.app_name)) : title)
                    .setSmallIcon(R.drawable.icon_logo).setLargeIcon(bitmap);
            // The tag is the current time in milliseconds and the id is always 3. A notification
            // is keyed by tag plus id, so messages posted in different milliseconds stay separate,
            // while two posted in the same millisecond replace each other.
            nm.notify(System.currentTimeMillis()+"", 3, builder.build());
        }
        catch(Exception e)
        {
            Logger.verbose("error:"+e);
        }
    }


    private Intent getIntent(Context context,Bundle bundle)
    {
        // App in background with no MainViewActivity in the stack: open MainViewActivity with the
        // push extras. Otherwise open the screen JpushIntentUtil maps the message type to. These
        // are returned as the tap intent; without one, a plain MainViewActivity without extras.
        if (!Service.getInstance().getRunningStateManager().isForeground()&&AppManager.getAppManager().findActivity(MainViewActivity.class)==null)
        {
            Intent i = new Intent(context, MainViewActivity.class);
            // Passes every push extra, EXTRA JSON included, on to MainViewActivity.
            i.putExtras(bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
            return i;
        }
         else
       {
            try{
                if (bundle.containsKey("cn.jpush.android.EXTRA"))
                {
                    if (bundle.getString("cn.jpush.android.EXTRA")!=null)
                    {
                        Gson gson=new Gson();
                        // The type field of the EXTRA JSON selects the target screen; a parse
                        // failure goes to the catch and then to the default intent below.
                        JpushExtraData jpushExtraData=gson.fromJson(bundle.getString("cn.jpush.android.EXTRA"), JpushExtraData.class);
                        Intent intentActivity= JpushIntentUtil.getInstance().getIntent(jpushExtraData.getType(),context);
                        // A null intent for the type falls back to the plain MainViewActivity.
                        if (intentActivity!=null)
                        {
                            // CLEAR_TOP removes activities stacked above an existing instance of
                            // the target, and NEW_TASK lets the activity start from the
                            // notification, outside any activity.
                            intentActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                            return intentActivity;
                        }
                    }
                }
            }catch (Exception e){
               Logger.verbose("error:"+e);
            }
       }
        // Default for every path that did not return earlier: MainViewActivity with no extras.
        Intent intent  = new Intent(context, MainViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    private void initNotification(Context context)
    {
        // Created once from App's context and reused by every later call.
        if(nm==null){
            nm = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A new builder on each call, so no content from the previous message carries over.
        builder = new NotificationCompat.Builder(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelID= "3";
            CharSequence name = "message";
            // The channel id "3" matches the setChannelId call below. On Android O and later the
            // sound belongs to the channel, here the text_msg raw resource.
            NotificationChannel mChannel = new NotificationChannel(channelID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(Uri.parse("android.resource://" + (context).getPackageName() + "/" + R.raw.text_msg), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            Logger.verbose("types + channelID " + channelID);
            nm.createNotificationChannel(mChannel);
            builder.setContentText("");
            builder.setContentTitle(App.getContext().getResources().getString((top.zibin.luban.R.string.app_name)));
            builder.setSmallIcon(R.drawable.icon_logo);
            Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.icon_logo);
            builder.setLargeIcon(bitmap);
            builder.setChannelId(channelID);

            // Always true inside this branch, since O is newer than N, so the group is set here
            // just as in the else branch.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                builder .setGroupSummary(false).setGroup("group");
            }
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                builder .setGroupSummary(false).setGroup("group");
            }
            Logger.verbose("types  0000000");
            // Before Android O the sound is set on the builder itself and points at the same raw
            // resource.
            builder.setSound(Uri.parse("android.resource://" + (context).getPackageName() + "/" + R.raw.text_msg));
        }
    }

}
