package com.rendalin.lingtong.ui.activity;

import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.StandinLogin;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.torneto.service.SDKSPManager;
import com.torneto.service.service.Service;
import com.torneto.service.service.flow.FlowManager;
import com.torneto.service.service.upgrade.TermUpgradeListener;
import com.torneto.service.service.upgrade.TermUpgradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.server.StandinServer;

/** SIM data usage and recharge, and the terminal firmware jobs, through their screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlowAndUpgradeScreensTest {
    private static final String SN = "STANDIN0001"; // plans in messages.json, firmware in cloud.json's version
    private StandinServer server;

    @Before
    public void startServer() throws Exception {
        server = StandinLogin.startServer();
    }

    @After
    public void logOut() {
        AppManager.finishAllActivity();
        // the closed main screen asks no more (the managers outlive a test)
        Service.getInstance().getTermUpgradeManager().setUpgradeListener(null);
        Service.getInstance().getAppUpgradeManager().setAppUpgradeListener(null);
        Service.getInstance().logoutServer();
        server.stop();
    }

    @Test
    public void simDataUsageIsShownAndRechargedOnThePayPage() throws Exception {
        StandinLogin.logIn();
        FlowManager flows = Service.getInstance().getFlowManager();
        idleUntil(() -> flows.getAssiginTotalFlow(SN) > 0);
        SettingByFlowActivity usage = Robolectric.buildActivity(SettingByFlowActivity.class,
                new Intent().putExtra("termName", SN)).setup().get();
        idleUntil(() -> ((ListView) usage.findViewById(R.id.list_flow_info)).getAdapter().getCount() == 2);
        assertEquals(StringUtil.getMKBSizeFromKB(262144), text(usage, R.id.tv_flow_used));
        assertEquals(StringUtil.getMKBSizeFromKB(1048576 + 102400), text(usage, R.id.tv_flow_total));

        usage.findViewById(R.id.common_titlebar_tv_right).performClick(); // recharge
        Intent recharge = shadowOf(usage).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        RechargeActivity pay = Robolectric.buildActivity(RechargeActivity.class, recharge).setup().get();
        String page = shadowOf((WebView) pay.findViewById(R.id.main_view_webview)).getLastLoadedUrl();
        assertEquals(Service.getInstance().getConfigurationManager().getConfiguartion().getRechargeURL()
                + "?device_id=" + SN + "&remain=" + (1048576 + 102400 - 262144), page);
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Recharge " + SN) && html.contains((1048576 + 102400 - 262144) + " KB left"));
        }
    }

    @Test
    public void termUpgradePromptWaitsSevenDaysUnlessForced() throws Exception {
        Robolectric.buildActivity(MainViewActivity.class).setup();
        TermUpgradeListener prompts = Service.getInstance().getTermUpgradeManager().getUpgradeListener();
        CompletableFuture<Void> normal = CompletableFuture.runAsync(() -> prompts.needUpgradeTerm(false),
                StandinLogin::thread);
        AlertDialog later = awaitDialog(null);
        later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not for seven days
        shadowOf(Looper.getMainLooper()).idle();
        normal.get(StandinLogin.TIMEOUT, TimeUnit.SECONDS);
        assertEquals(LocalDate.now().plusDays(7).toString(), SDKSPManager.getTermUpgradeHintDate());
        CompletableFuture.runAsync(() -> prompts.needUpgradeTerm(false), StandinLogin::thread)
                .get(5, TimeUnit.SECONDS); // no prompt this week

        CompletableFuture<Void> forced = CompletableFuture.runAsync(() -> prompts.needUpgradeTerm(true),
                StandinLogin::thread);
        awaitDialog(later).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        forced.get(StandinLogin.TIMEOUT, TimeUnit.SECONDS);
        assertEquals(TermUpgradeActivity.class.getName(), StandinLogin.nextStarted().getComponent().getClassName());
    }

    @Test
    public void termPackageIsDownloadedFromItsRow() throws Exception {
        StandinLogin.logIn();
        TermUpgradeManager upgrades = Service.getInstance().getTermUpgradeManager();
        idleUntil(() -> upgrades.getNewestVersionInfo().getGroups() != null);
        TermPackageManagerActivity packages = Robolectric.buildActivity(TermPackageManagerActivity.class).setup().get();
        ListView rows = packages.findViewById(R.id.main_listview);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("EX", ((TextView) row.findViewById(R.id.term_package_name)).getText().toString());
        assertEquals("22", ((TextView) row.findViewById(R.id.term_package_version)).getText().toString());
        rows.performItemClick(row, 0, 0);
        idleUntil(() -> packages.getString(R.string.sdk_download_complete).contentEquals(((TextView) rows.getAdapter()
                .getView(0, null, rows).findViewById(R.id.term_package_state)).getText()));
        // the folder the manager was made with (the Service outlives a test, Robolectric's storage folder does not)
        String folder = ReflectionHelpers.getField(upgrades, "DEFAULT_TERM_UPGRADE_FILE_PATH");
        byte[] firmware = Files.readAllBytes(new File(folder, "EX/mainfw_22.tar.gz").toPath());
        assertEquals(0x1f, firmware[0]); // gzip, as served by the stand-in
        assertEquals((byte) 0x8b, firmware[1]);
    }

    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotSame(previous, ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
