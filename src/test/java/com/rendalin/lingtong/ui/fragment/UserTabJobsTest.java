package com.rendalin.lingtong.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.activity.AboutMplanetActivity;
import com.rendalin.lingtong.ui.activity.ContentIntroduceActivity;
import com.rendalin.lingtong.ui.activity.OfflineMapActivity;
import com.rendalin.lingtong.ui.activity.PhotoGalleryActivity;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.view.UISegmentControl;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.SnapData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The user tab's jobs that need no server: offline maps, About, sharing, online customer service. */
@RunWith(RobolectricTestRunner.class)
public class UserTabJobsTest {
    private Application application;
    private MainViewActivity main;

    @Before
    public void openTheUserTab() {
        application = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        main.findViewById(R.id.main_view_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(application).clearNextStartedActivities(); // the login screen a guest is offered
    }

    @After
    public void closeScreens() {
        AppManager.finishAllActivity();
    }

    @Test
    public void offlineMapIsDownloadedPausedAndDeleted() {
        main.findViewById(R.id.offline_map).performClick();
        Intent open = shadowOf(application).getNextStartedActivity();
        assertEquals(OfflineMapActivity.class.getName(), open.getComponent().getClassName());
        OfflineMapActivity maps = Robolectric.buildActivity(OfflineMapActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView national = maps.findViewById(R.id.tv_map_national_status);
        assertEquals("全国基础包", ((TextView) maps.findViewById(R.id.tv_map_national)).getText().toString());
        assertEquals(maps.getString(R.string.download), national.getText().toString());

        national.performClick(); // start
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(maps.getString(R.string.wait_download), national.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        national.performClick(); // a waiting map is left alone; the list now shows it downloading
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(maps.getString(R.string.downloading), national.getText().toString());
        national.performClick(); // pause
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(maps.getString(R.string.pause), national.getText().toString());
        national.performClick(); // resume
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        UISegmentControl segment = maps.findViewById(R.id.segment_offline);
        segment.getBtnRight().setChecked(true); // download management
        shadowOf(Looper.getMainLooper()).idle();
        ListView complete = maps.findViewById(R.id.lv_map_complete_city);
        assertEquals(1, complete.getAdapter().getCount());
        View row = complete.getAdapter().getView(0, null, complete);
        assertEquals("全国基础包", ((TextView) row.findViewById(R.id.tv_map_city)).getText().toString());
        row.findViewById(R.id.tv_map_city_status).performClick(); // delete
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, complete.getAdapter().getCount());
        segment.getBtnLeft().setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(maps.getString(R.string.download), national.getText().toString());
    }

    @Test
    public void aboutPagesOpenInTheContentScreen() {
        main.findViewById(R.id.about).performClick();
        Intent about = shadowOf(application).getNextStartedActivity();
        assertEquals(AboutMplanetActivity.class.getName(), about.getComponent().getClassName());
        AboutMplanetActivity aboutScreen = Robolectric.buildActivity(AboutMplanetActivity.class, about).setup().get();
        aboutScreen.findViewById(R.id.ly_setting_about_help).performClick();
        Intent help = shadowOf(application).getNextStartedActivity();
        assertEquals(ContentIntroduceActivity.class.getName(), help.getComponent().getClassName());
        ContentIntroduceActivity page = Robolectric.buildActivity(ContentIntroduceActivity.class, help).setup().get();
        WebView web = page.findViewById(R.id.content_introduce_webview);
        assertEquals(help.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertEquals(page.getString(R.string.help_center),
                ((TextView) page.findViewById(R.id.common_titlebar_tv_center)).getText().toString());
    }

    @Test
    public void theAppAndAPhotoAreSharedThroughTheChooser() throws Exception {
        main.findViewById(R.id.share_app).performClick();
        Intent chooser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent app = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertEquals(main.getString(R.string.app_name), app.getStringExtra(Intent.EXTRA_TEXT));

        File photo = new File(Environment.getExternalStorageDirectory(), "lingtong/photo/snap_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        SnapData snap = new SnapData();
        snap.setFilePath(photo.getAbsolutePath());
        ExpandSnapData item = new ExpandSnapData();
        item.setSnapData(snap);
        ArrayList<ExpandSnapData> photos = new ArrayList<>();
        photos.add(item);
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, new Intent(application,
                PhotoGalleryActivity.class).putExtra("imagelist", (Serializable) photos)).setup().get();
        gallery.findViewById(R.id.bt_img_photo_share).performClick();
        Intent shared = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(application.getPackageName() + ".provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("lingtong/photo/snap_1.jpg"));
    }

    @Test
    public void onlineCustomerServiceOpensAQqChat() {
        main.findViewById(R.id.online_customer_service).performClick();
        assertEquals(main.getString(R.string.no_qq_hint), ShadowToast.getTextOfLatestToast());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(application.getPackageManager()).installPackage(qq);
        main.findViewById(R.id.online_customer_service).performClick();
        Intent chat = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("mqqwpa", chat.getData().getScheme());
    }
}
