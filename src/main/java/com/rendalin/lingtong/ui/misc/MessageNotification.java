package com.rendalin.lingtong.ui.misc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.start.MainViewActivity;

/**
 * Puts a new terminal message into the status bar, on the same "message" channel and with the
 * same icon and sound as JpushReceiver's push notifications. A tap opens MainViewActivity.
 */
public class MessageNotification {

	private static final String CHANNEL_ID = "3";
	private static final int NOTIFICATION_ID = 4;

	public void showNotification(String content) {
		Context context = App.getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.text_msg);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "message", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			nm.createNotificationChannel(channel);
			builder.setChannelId(CHANNEL_ID);
		} else {
			builder.setSound(sound);
		}
		Intent intent = new Intent(context, MainViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setContentTitle(context.getString(R.string.app_name))
				.setContentText(content)
				.setSmallIcon(R.drawable.icon_logo)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// One entry for new messages: a later message replaces the earlier one.
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
