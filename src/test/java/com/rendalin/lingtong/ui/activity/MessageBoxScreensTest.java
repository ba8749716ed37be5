package com.rendalin.lingtong.ui.activity;

import static com.rendalin.lingtong.ui.StandinLogin.PHONE;
import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static com.rendalin.lingtong.ui.StandinLogin.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.StandinLogin;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.view.NewHintImageView;
import com.torneto.service.net.type.MessageNotification;
import com.torneto.service.service.Service;
import com.torneto.service.service.data.MessageBoxData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.MessageJobs;
import standin.server.StandinServer;

/** The message box screens, the new-message dot and the push notifications, under the real App and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxScreensTest {
    private StandinServer server;

    @Before
    public void logIn() throws Exception {
        server = StandinLogin.startServer();
        StandinLogin.logIn();
    }

    @After
    public void logOut() {
        AppManager.finishAllActivity();
        Service.getInstance().logoutServer();
        server.stop();
    }

    @Test
    public void categoriesCountTheUnreadMessagesOfTheirList() throws Exception {
        ActivityController<MessageCategoryActivity> controller = Robolectric.buildActivity(MessageCategoryActivity.class)
                .setup();
        MessageCategoryActivity categories = controller.get();
        TextView deviceUnread = categories.findViewById(R.id.device_message_unread);
        idleUntil(() -> deviceUnread.getVisibility() == View.VISIBLE);
        assertEquals("2", deviceUnread.getText().toString());
        assertEquals("Excavator 1 was shaken while parked",
                ((TextView) categories.findViewById(R.id.message_box_device_content)).getText().toString());
        assertEquals(View.VISIBLE, categories.findViewById(R.id.system_message_unread).getVisibility());

        categories.findViewById(R.id.device_message).performClick();
        Intent open = shadowOf(categories).getNextStartedActivity();
        assertEquals(MessageBoxActivity2.class.getName(), open.getComponent().getClassName());
        MessageBoxActivity2 list = Robolectric.buildActivity(MessageBoxActivity2.class, open).setup().get();
        ListView rows = list.findViewById(R.id.load_more_list);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        MessageBoxData.Data vibration = (MessageBoxData.Data) rows.getAdapter().getItem(0);
        rows.performItemClick(null, 0, 0); // the unread vibration notice
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Excavator 1 was shaken while parked", detail.getStringExtra("content"));
        idleUntil(() -> vibration.getRead() == 1);

        controller.pause().resume();
        idleUntil(() -> "1".contentEquals(deviceUnread.getText()));
        MessageBoxData.Data share = (MessageBoxData.Data) rows.getAdapter().getItem(1);
        list.findViewById(R.id.common_titlebar_tv_right).performClick(); // all read
        idleUntil(() -> share.getRead() == 1);
        controller.pause().resume();
        idleUntil(() -> deviceUnread.getVisibility() == View.GONE);
    }

    @Test
    public void shareRequestsCanBeAnsweredFromTheListForADay() throws Exception {
        MessageBoxActivity2 list = Robolectric.buildActivity(MessageBoxActivity2.class,
                new Intent().putExtra("type", (byte) MessageBoxActivity2.DEVICE_MESSAGE)).setup().get();
        ListView rows = list.findViewById(R.id.load_more_list);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 3);
        ListAdapter adapter = rows.getAdapter();
        assertEquals(View.VISIBLE, row(adapter, 0, rows).findViewById(R.id.read_mark).getVisibility());
        View fresh = row(adapter, 1, rows);
        View stale = row(adapter, 2, rows); // 25 hours old
        GridLayout buttons = fresh.findViewById(R.id.layout);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, fresh.findViewById(R.id.state_invalid_text).getVisibility());
        assertEquals(View.GONE, stale.findViewById(R.id.layout).getVisibility());
        assertEquals(View.VISIBLE, stale.findViewById(R.id.state_invalid_text).getVisibility());

        View agree = null;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            agree = "接受".contentEquals(((TextView) buttons.getChildAt(i)).getText()) ? buttons.getChildAt(i) : agree;
        }
        assertNotNull(agree);
        agree.performClick();
        idleUntil(() -> list.getString(R.string.rail_operation_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("agree", MessageJobs.of(server).shareAnswer(PHONE, "102"));
        assertEquals(View.GONE, row(adapter, 1, rows).findViewById(R.id.layout).getVisibility());
    }

    @Test
    public void serverPushLightsTheMessageDotAndNotifies() throws Exception {
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        NewHintImageView messageButton = main.findViewById(R.id.mplanet_message);
        View dot = messageButton.findViewById(R.id.iv_hint);
        APPSPManager.setNewMessage(false);
        assertTrue(MessageJobs.of(server).push(PHONE, MessageNotification.TYPE_LOW_BATTERY, "Battery of Excavator 1 low"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Battery of Excavator 1 low", shadowOf(notification).getContentText().toString());
        assertEquals(MainViewActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, dot.getVisibility());

        messageButton.performClick();
        assertEquals(MessageCategoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(!APPSPManager.getNewMessage());
    }

    @Test
    public void jPushMessageIsNotifiedAndOpensItsMessageList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(context.getPackageName())
                .putExtra("cn.jpush.android.TITLE", "设备消息")
                .putExtra("cn.jpush.android.MESSAGE", "")
                .putExtra("cn.jpush.android.EXTRA", "{\"content\":\"Excavator 1 left its rail\",\"type\":\"msg-1-101\"}");
        context.sendBroadcast(push); // as the JPush SDK hands a custom message to the app
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notified(notifications, "Excavator 1 left its rail");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // nothing opens before the tap
        assertEquals("设备消息", shadowOf(notification).getContentTitle().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent(); // nothing of the app's is open: the main screen, with the push
        assertEquals(MainViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("msg-1-101", opened.getStringExtra("cn.jpush.android.EXTRA").replaceAll(".*\"type\":\"([^\"]*)\".*", "$1"));

        Robolectric.buildActivity(MainViewActivity.class, opened).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notifications.cancelAll();
        context.sendBroadcast(push);
        Intent list = shadowOf(notified(notifications, "Excavator 1 left its rail").contentIntent).getSavedIntent(); // the app is running: the list of the push's kind
        assertEquals(MessageBoxActivity2.class.getName(), list.getComponent().getClassName());
        assertEquals(MessageBoxActivity2.DEVICE_MESSAGE, list.getByteExtra("type", (byte) -1));
    }

    /** Waits for the notification that shows text. */
    private static Notification notified(NotificationManager notifications, String text) throws InterruptedException {
        Notification[] shown = new Notification[1];
        idleUntil(() -> (shown[0] = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(shadowOf(n).getContentText()))).findFirst().orElse(null)) != null);
        return shown[0];
    }

    private static View row(ListAdapter adapter, int position, ViewGroup parent) {
        return adapter.getView(position, null, parent);
    }
}
