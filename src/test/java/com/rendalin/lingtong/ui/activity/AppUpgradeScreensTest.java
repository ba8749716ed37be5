package com.rendalin.lingtong.ui.activity;

import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.StandinLogin;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.torneto.service.service.Service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.server.StandinServer;

/** The stand-in holds a newer app (cloud.json's version record): the main screen offers it, fetches it, installs it. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeScreensTest {
    private StandinServer server;

    @After
    public void logOut() {
        AppManager.finishAllActivity();
        Service.getInstance().logoutServer();
        server.stop();
    }

    @Test
    public void newerAppIsOfferedFetchedAndInstalled() throws Exception {
        server = StandinLogin.startServer();
        APPSPManager.setAppVersionCode(1); // as WelcomeActivity notes the running version at every start
        Robolectric.buildActivity(MainViewActivity.class).setup();
        StandinLogin.logIn();
        Dialog[] offer = new Dialog[1];
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                offer[0] = dialog.isShowing() && dialog.findViewById(R.id.umeng_update_id_ok) != null ? dialog : offer[0];
            }
            return offer[0] != null;
        });
        offer[0].findViewById(R.id.umeng_update_id_ok).performClick();
        assertEquals("application/vnd.android.package-archive", nextInstall().getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "lingtong/upgrade/app/lingtong_2.apk").length() > 0);

        SettingByUpdateActivity update = Robolectric.buildActivity(SettingByUpdateActivity.class,
                new Intent().putExtra("isTermUpgrade", false)).setup().get();
        TextView hint = update.findViewById(R.id.tv_app_version_hint);
        idleUntil(() -> update.getString(R.string.newest_version_has_download_hint).contentEquals(hint.getText()));
        update.findViewById(R.id.ly_app).performClick(); // install the downloaded version
        assertEquals("application/vnd.android.package-archive", nextInstall().getType());
    }

    private static Intent nextInstall() throws InterruptedException {
        Intent intent;
        do {
            intent = StandinLogin.nextStarted();
        } while (!Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent;
    }
}
