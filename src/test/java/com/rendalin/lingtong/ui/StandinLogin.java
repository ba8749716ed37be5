package com.rendalin.lingtong.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.service.upgrade.UpgradeManagerTool;
import com.torneto.service.util.MetaUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/** For screen tests under the real App: the stand-in server, a logged-in user, and waiting on the main looper. */
public final class StandinLogin {
    public static final String PHONE = "13800000000"; // seeded in stubs/resources/standin/cloud.json
    public static final String PASSWORD = "abc123";
    public static final int TIMEOUT = 15;

    private StandinLogin() {
    }

    public static StandinServer startServer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        return StandinServer.start(MetaUtil.getAppMetaDataInt(context, "UDP_PORT"),
                MetaUtil.getAppMetaDataInt(context, "TCP_PORT"), Integer.getInteger("standin.http.port", 13280));
    }

    /** Logs in as LoginActivity does and waits for the configuration, which the HTTP jobs need. */
    public static void logIn() throws Exception {
        Service service = Service.getInstance();
        BlockingQueue<ServiceEvent> logins = new LinkedBlockingQueue<>();
        service.registerServiceEventProcessor(UserLoginEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent serviceEvent) {
                logins.add(serviceEvent);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return UserLoginEvent.class;
            }
        });
        service.loginToServer(PHONE, PASSWORD);
        assertNotNull("no login event", logins.poll(TIMEOUT, TimeUnit.SECONDS));
        service.deRegisterServiceEventProcessor(UserLoginEvent.class);
        CompletableFuture.supplyAsync(() -> service.getConfigurationManager().getConfiguartion(), StandinLogin::thread)
                .get(TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * The phone joins a terminal's hotspot as Android reports it: the connection info (SSID, an address on this
     * machine), then NETWORK_STATE_CHANGED with a connected network, which the app's WifiChangeReceiver hears while
     * one of its screens is started.
     */
    public static void joinWifi(String ssid) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        wifiChanged(NetworkInfo.State.CONNECTED);
    }

    /** The phone leaves the hotspot; the app drops the terminal it found there. */
    public static void leaveWifi() throws InterruptedException {
        wifiChanged(NetworkInfo.State.DISCONNECTED);
        idleUntil(() -> Service.getInstance().getTermList().stream().noneMatch(TermInfo::isWifi));
    }

    private static void wifiChanged(NetworkInfo.State state) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The firmware package of group EX (cloud.json), fetched from the stand-in to where the package screen keeps it. */
    public static void fetchFirmwarePackage() throws IOException {
        File firmware = new File(UpgradeManagerTool.getFileSavePath("upgrade/term") + "EX/mainfw_22.tar.gz");
        firmware.getParentFile().mkdirs();
        try (InputStream in = new URL("http://127.0.0.1:" + Integer.getInteger("standin.http.port", 13280)
                + "/download/term/EX/mainfw_22.tar.gz").openStream()) {
            Files.write(firmware.toPath(), in.readAllBytes());
        }
    }

    /** Runs blocking work (a dialog's answer, a wait for the server) on a thread of its own. */
    public static void thread(Runnable work) {
        new Thread(work, "test-work").start();
    }

    /** Runs the main looper until condition holds; work from other threads lands there meanwhile. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        idleUntil(condition, TIMEOUT);
    }

    public static void idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", i < seconds * 20);
            Thread.sleep(50);
        }
    }

    /** Whether the app's thread that started the live telecast waits in LiveTelecast for the viewer's result. */
    public static boolean awaitingTheViewersResult() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> stack.length > 1
                && stack[0].getClassName().equals(Object.class.getName()) && Arrays.stream(stack)
                .filter(frame -> !frame.getClassName().equals(Object.class.getName())).findFirst()
                .map(frame -> frame.getMethodName().equals("doStartLiveTelecast")).orElse(false));
    }

    /** The next activity started from any context, waiting while other threads may still start it. */
    public static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
