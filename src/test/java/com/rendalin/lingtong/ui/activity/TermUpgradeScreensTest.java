package com.rendalin.lingtong.ui.activity;

import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static com.rendalin.lingtong.ui.StandinLogin.nextStarted;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.StandinLogin;
import com.torneto.service.service.Service;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.StandinServer;
import standin.terminal.StandInTerminal;

/**
 * The terminal firmware upgrade from its prompt, against the stand-in cloud (firmware 22 for the box's group EX) and
 * terminal (box STANDIN0001 runs 21). The prompt comes only while the phone is on the box's hotspot and connected.
 */
@RunWith(RobolectricTestRunner.class)
public class TermUpgradeScreensTest {
    private StandinServer server;
    private StandInTerminal terminal;

    @After
    public void logOut() throws InterruptedException {
        StandinLogin.leaveWifi();
        AppManager.finishAllActivity();
        Service.getInstance().disconnTerminal();
        Service.getInstance().logoutServer();
        terminal.stop();
        server.stop();
    }

    @Test
    public void firmwarePromptLeadsToTheUploadThatTheBoxInstalls() throws Exception {
        server = StandinLogin.startServer();
        terminal = StandInTerminal.start();
        StandinLogin.fetchFirmwarePackage(); // as the package screen downloads it
        StandinLogin.logIn();
        ConnectTermActivity live = TerminalScreensTest.connectedOverWifi();
        // the upgrade manager looks at the connection every 10 s, and prompts 5 s after it finds the box older
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && live.getString(
                R.string.new_term_upgrade_hint).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage()), 2 * StandinLogin.TIMEOUT);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TermUpgradeActivity upgrade = Robolectric.buildActivity(TermUpgradeActivity.class, nextStarted()).setup().get();
        String log = shadowOf((WebView) upgrade.findViewById(R.id.main_view_webview)).getLastLoadedUrl();
        try (InputStream page = new URL(log).openStream()) { // the firmware's log, from the version record
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Steadier live view"));
        }
        upgrade.findViewById(R.id.btn_upgrade_term).performClick();
        TermUploadActivity upload = Robolectric.buildActivity(TermUploadActivity.class, nextStarted()).setup().get();
        idleUntil(() -> upload.findViewById(R.id.ensure).getVisibility() == View.VISIBLE);
        StandInTerminal.Device box = terminal.device("STANDINUID0000000001");
        idleUntil(() -> box.firmwareVersion == 22);
    }
}
