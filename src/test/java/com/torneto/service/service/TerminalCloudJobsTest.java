package com.torneto.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendalin.lingtong.ui.StandinLogin;
import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionEventProcessor.ConnectionEvent;
import com.torneto.service.service.param.WakeTermParam;
import com.torneto.service.service.result.WakeTermResult;
import com.torneto.service.service.termdata.UploadProgressListener;
import com.torneto.service.service.upgrade.TermUpgradeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;
import standin.terminal.StandInTerminal;

/**
 * The terminal jobs that pass through the cloud, for the account that owns box STANDIN0001 (asleep, firmware 21; the
 * cloud offers firmware 22 for its group EX: stubs/resources/standin/cloud.json): waking it, connecting to it with its
 * state checked, and the firmware upgrade sent to it. Against the stand-in cloud server and terminal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalCloudJobsTest {
    private static final String SN = "STANDIN0001";
    private static final int TIMEOUT = StandinLogin.TIMEOUT;

    private StandinServer server;
    private StandInTerminal terminal;
    private Service service;
    private final BlockingQueue<ConnectionEvent> p2pEvents = new LinkedBlockingQueue<>();

    @Before
    public void logInAndSelectTheBox() throws Exception {
        server = StandinLogin.startServer();
        terminal = StandInTerminal.start();
        SDKInitializer.initialize(RuntimeEnvironment.getApplication());
        service = Service.getInstance();
        service.registerP2PConnectionEventProcessor(p2pEvents::add);
        StandinLogin.fetchFirmwarePackage(); // as the upgrade screen downloaded it earlier
        StandinLogin.logIn();
        waitFor(() -> service.getTermList().stream().anyMatch(term -> SN.equals(term.getUserName())));
        service.selectTerminal(service.getTermList().indexOf(service.getTermList().stream()
                .filter(term -> SN.equals(term.getUserName())).findFirst().get()));
    }

    @After
    public void logOut() {
        service.disconnTerminal();
        service.logoutServer();
        terminal.stop();
        server.stop();
    }

    @Test
    public void sleepingBoxIsWokenThenConnected() throws Exception {
        assertEquals(WorkState.SLEEPING, service.getTermManager().getSelectedTerminal().getWorkState());
        WakeTermParam param = new WakeTermParam();
        param.setTimeout(TIMEOUT * 1000);
        param.setTermName(SN);
        assertEquals(WakeTermResult.RET_OK, service.wakeTerm(param).getResult());
        // the state push made the app fetch the list again
        waitFor(() -> service.getTermList().stream().anyMatch(term -> SN.equals(term.getUserName())
                && term.getWorkState() == WorkState.AWAKE));
        service.loginToTerminalSyncState();
        assertEquals(ConnectionEvent.LOGIN_SUCCEED, p2pEvents.poll(TIMEOUT, TimeUnit.SECONDS));
    }

    @Test
    public void firmwareIsUploadedToTheBoxWhichInstallsIt() throws Exception {
        service.loginToTerminalSyncState();
        assertEquals(ConnectionEvent.LOGIN_SUCCEED, p2pEvents.poll(TIMEOUT, TimeUnit.SECONDS));
        BlockingQueue<Object> steps = new LinkedBlockingQueue<>();
        TermUpgradeManager upgrade = service.getTermUpgradeManager();
        upgrade.setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void started(String remote) {
            }

            @Override
            public void transferred(String remote, int bytesLastTransferred, int bytesTotalTransferred) {
            }

            @Override
            public void completed(String remote, boolean success) {
                steps.add(success);
            }
        });
        upgrade.setTermUpgradeStartListener(new TermUpgradeManager.TermUpgradeStartListener() {
            @Override
            public void executeUpgrade() {
                steps.add("upgrading");
            }

            @Override
            public void upgradeError() {
                steps.add("error");
            }
        });
        upgrade.setUpgradeStart(true); // the user agreed
        assertEquals(Boolean.TRUE, steps.poll(4 * TIMEOUT, TimeUnit.SECONDS));
        assertEquals("upgrading", steps.poll(TIMEOUT, TimeUnit.SECONDS));
        StandInTerminal.Device device = terminal.device("STANDINUID0000000001");
        waitFor(() -> device.firmwareVersion == 22);
        assertTrue(device.files.keySet().stream().noneMatch(path -> path.startsWith("/update/")));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
