package com.torneto.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.msg.term.QueryParamReq;
import com.torneto.service.net.msg.term.TermModel;
import com.torneto.service.net.type.BindInfo;
import com.torneto.service.net.util.ConnectionEventProcessor.ConnectionEvent;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.event.TermNeedInitializationEvent;
import com.torneto.service.service.param.ModifyNightVisionParam;
import com.torneto.service.service.param.ModifyRecordDurationParam;
import com.torneto.service.service.param.ModifyRecordStoragePercentParam;
import com.torneto.service.service.param.ModifySleepTimeParam;
import com.torneto.service.service.param.ModifyTermNameParam;
import com.torneto.service.service.param.ModifyWifiPasswordParam;
import com.torneto.service.service.param.RotateCameraParam;
import com.torneto.service.service.param.SetRecordAudioParam;
import com.torneto.service.service.param.StartMonitorParam;
import com.torneto.service.service.param.SyncTimeParam;
import com.torneto.service.service.result.GetPositionResult;
import com.torneto.service.service.result.GetTermParamResult;
import com.torneto.service.service.result.RotateCameraResult;
import com.torneto.service.service.result.StartMonitorResult;
import com.torneto.service.service.termdata.DownloadProgressListener;
import com.torneto.service.service.termdata.NightVisionStatus;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.service.user.UserIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.terminal.StandInTerminal;

/**
 * The terminal jobs through the Service calls the screens make, against the stand-in terminal. The terminal is
 * picked as the bind list would give it (its UID and serial are in stubs/resources/standin/cloud.json). The phone
 * reaches it on its LAN (files by FTP), except in the tests named ...InAP2PSession (files by RDT).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TerminalJobsTest {
    private static final String UID = "STANDINUID0000000001";
    private static final String SN = "STANDIN0001";
    private static final int TIMEOUT = 20;

    private StandInTerminal terminal;
    private StandInTerminal.Device device;
    private Service service;
    private final BlockingQueue<ConnectionEvent> p2pEvents = new LinkedBlockingQueue<>();
    @Rule
    public final TestName test = new TestName();

    @Before
    public void connect() throws Exception {
        terminal = StandInTerminal.start();
        device = terminal.device(UID);
        device.lan = !test.getMethodName().endsWith("InAP2PSession");
        SDKInitializer.initialize(RuntimeEnvironment.getApplication());
        service = Service.getInstance();
        service.registerP2PConnectionEventProcessor(p2pEvents::add);
        service.loginAsTmpAccount();
        waitFor(() -> service.getUserIdentity() == UserIdentity.ANONYMOUS);
        BindInfo bindInfo = new BindInfo();
        bindInfo.setUid(UID);
        bindInfo.setUserName(SN);
        bindInfo.setWorkState((byte) 1);
        service.getUserData().setBindList(Collections.singletonList(bindInfo));
        service.getTermManager().updateTermList(false);
        service.selectTerminal(0);
        loginToTerminal();
    }

    @After
    public void disconnect() {
        service.disconnTerminal();
        terminal.stop();
    }

    private void loginToTerminal() throws Exception {
        service.loginToTerminal();
        assertEquals(ConnectionEvent.LOGIN_SUCCEED, p2pEvents.poll(TIMEOUT, TimeUnit.SECONDS));
        assertEquals(ConnectionState.LOGIN, service.getTermManager().getSelectedTermState());
    }

    @Test
    public void loginSyncsFeaturesAndHeartbeatsKeepTheSession() throws Exception {
        assertTrue(service.getFeatureManager().getTermFeature().isSupport(8));
        waitFor(() -> device.heartbeats.get() >= 3);
        assertEquals(ConnectionState.LOGIN, service.getTermManager().getSelectedTermState());
        assertTrue(p2pEvents.isEmpty());
        service.disconnTerminal();
        assertEquals(ConnectionState.DIS_START, service.getTermManager().getSelectedTermState());
        assertNull(service.getP2PClient());
    }

    @Test
    public void liveViewFramesReachTheVideoDecoder() throws Exception {
        Surface surface = new Surface(new SurfaceTexture(0));
        StartMonitorParam param = new StartMonitorParam();
        param.setMonitorType(StartMonitorParam.NO_AUDIO);
        param.setSurfaceHolder((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) ->
                        method.getName().equals("getSurface") ? surface : null));
        StartMonitorResult started = result(p -> service.startMonitor(param, p));
        assertEquals(StartMonitorResult.OK, started.getResult());
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(
                "VideoDecoder, switch from UNINITIALIZED")));
        assertEquals(TermMessageResult.GEN_OK, this.<ServiceResult>result(p -> service.stopMonitor(p)).getResult());
    }

    @Test
    public void twoWayAudioListensAndTalks() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(40); // a microphone gives 640 bytes every 40 ms at 8 kHz
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        BlockingQueue<Boolean> voice = new LinkedBlockingQueue<>();
        StartMonitorParam param = new StartMonitorParam();
        param.setMonitorType(StartMonitorParam.WITH_AUDIO);
        param.setWithVideo(false);
        param.setAudioStatusProcessor(voice::add);
        assertEquals(StartMonitorResult.OK, this.<StartMonitorResult>result(p -> service.startMonitor(param, p))
                .getResult());
        service.listen();
        assertEquals(Boolean.TRUE, voice.poll(TIMEOUT, TimeUnit.SECONDS));
        assertEquals(0, device.talkFrames.get());
        service.speak();
        waitFor(() -> device.talkFrames.get() > 5);
        service.listen();
        service.stopMonitor();
    }

    @Test
    public void cameraRotatesAndReturns() throws Exception {
        RotateCameraParam param = new RotateCameraParam();
        param.setMode(RotateCameraParam.MODE_AXIS);
        param.setX(30);
        param.setY(12);
        RotateCameraResult rotated = result(p -> service.rotateCamera(param, p));
        assertEquals(RotateCameraResult.OK, rotated.getResult());
        assertEquals(30, device.cameraX);
        assertEquals(12, device.cameraY);
        param.setMode(RotateCameraParam.MODE_RETURN);
        assertEquals(RotateCameraResult.OK, this.<RotateCameraResult>result(p -> service.rotateCamera(param, p))
                .getResult());
        assertEquals(0, device.cameraX);
        assertEquals(TermMessageResult.GEN_OK, this.<ServiceResult>result(p -> service.modifyCameraMove(90, p))
                .getResult());
        assertEquals(90, device.cameraMoveDegree);
    }

    @Test
    public void snapshotIsFetchedToThePhoneAndDeletedInAP2PSession() throws Exception {
        assertEquals(TermMessageResult.ACCEPT, this.<ServiceResult>result(p -> service.snapPhoto(p)).getResult());
        SnapData snap = waitForLocalSnap(false);
        assertTrue(new File(snap.getFilePath()).length() > 0);
        assertTrue(terminalFiles("/snapshot/").isEmpty());
        TermDataManager.getInstance().deleteSnapData(snap);
        assertFalse(new File(snap.getFilePath()).exists());
    }

    @Test
    public void snapshotStaysOnTheTerminalWhileRemoteSyncIsOff() throws Exception {
        assertOk(result(p -> service.modifyRemoteSnapSync(false, p)));
        assertEquals(TermMessageResult.ACCEPT, this.<ServiceResult>result(p -> service.snapPhoto(p)).getResult());
        waitFor(() -> !terminalFiles("/snapshot/").isEmpty());
        Thread.sleep(1000); // time enough for an announced snapshot to reach the phone
        assertFalse(terminalFiles("/snapshot/").isEmpty());
        assertTrue(TermDataManager.getInstance().getSnapPhotoList().isEmpty());
    }

    @Test
    public void shortVideoIsFetchedWithItsThumbnail() throws Exception {
        assertEquals(TermMessageResult.ACCEPT, this.<ServiceResult>result(p -> service.snapVideo(p)).getResult());
        SnapData snap = waitForLocalSnap(true);
        assertTrue(snap.getFilePath().endsWith(".mov"));
        assertTrue(new File(snap.getThumbnailFilePath()).length() > 0);
        assertEquals(device.latitude / 1e6, snap.getLatitude(), 1e-6);
        waitFor(() -> terminalFiles("/snapshot/").isEmpty());
    }

    @Test
    public void recordingIsDownloadedAndDeletedOnTheTerminal() throws Exception {
        BlockingQueue<Boolean> completed = new LinkedBlockingQueue<>();
        TermDataManager data = TermDataManager.getInstance();
        data.registerDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void started(String remoteFilePath) {
            }

            @Override
            public void transferred(String remoteFilePath, int persent, int kps) {
            }

            @Override
            public void completed(String remoteFilePath, boolean success, String localPath) {
                completed.add(success && Arrays.equals(device.files.get("/videos/20250101-080000.mov"),
                        read(localPath)));
            }
        });
        data.downloadRecord("//videos/20250101-080000.mov");
        assertEquals(Boolean.TRUE, completed.poll(TIMEOUT, TimeUnit.SECONDS));
        data.deleteVideo("20250101-080000.mov", true, false);
        assertEquals(Arrays.asList("/event_videos/20250101-081500.jpg", "/event_videos/20250101-081500.mov",
                "/gps_event/20250101-081500.xml"), terminalFiles("/"));
        data.deleteVideo("20250101-080000.mov", false, false);
    }

    @Test
    public void recordingsAreListedByDay() throws Exception {
        device.files.put("/videos/20250102-093000.mov", new byte[]{1});
        TermDataManager data = TermDataManager.getInstance();
        data.updateVideoList(false);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        assertEquals(Arrays.asList(day.parse("20250102"), day.parse("20250101")), data.getAllRecordDateList(true));
        List<RecordData> first = data.getAllRecordList(day.parse("20250101"), true);
        assertEquals("/event_videos/20250101-081500.mov", first.get(0).getDownloadFilePath()); // the latest first
        assertTrue(first.get(0).isEvent());
        assertEquals("/videos/20250101-080000.mov", first.get(1).getDownloadFilePath());
        assertEquals(2, first.size());
    }

    @Test
    public void settingsAreReadBackAfterTheyAreSet() throws Exception {
        ModifyTermNameParam name = new ModifyTermNameParam();
        name.setTermName("Loader 7");
        assertOk(result(p -> service.modifyTermName(name, p)));
        ModifyRecordDurationParam duration = new ModifyRecordDurationParam();
        duration.setDuration(300);
        assertOk(result(p -> service.modifyRecordDuration(duration, p)));
        ModifyRecordStoragePercentParam storage = new ModifyRecordStoragePercentParam();
        storage.setPercent(80);
        assertOk(result(p -> service.modifyRecordStoragePercent(storage, p)));
        ModifySleepTimeParam sleep = new ModifySleepTimeParam();
        sleep.setTimeBeforeSleep((byte) 30);
        assertOk(result(p -> service.modifySleepTime(sleep, p)));
        SetRecordAudioParam audio = new SetRecordAudioParam();
        audio.setRecordAudio(false);
        assertOk(result(p -> service.setRecordAudio(audio, p)));
        assertOk(result(p -> service.modifyVoiceBroadcast(false, p)));
        assertOk(result(p -> service.modifyRemoteSnapSync(false, p)));
        assertOk(result(p -> service.modifyRemoteConnectPrompt(false, p)));
        assertOk(result(p -> service.modifyOnOffPrompt(false, p)));
        assertOk(result(p -> service.modifyVibrationSensitivity(40, p)));
        assertOk(result(p -> service.modifyVibrationMessage(true, p)));
        assertOk(result(p -> service.modifyVideoQuality((byte) 1, p)));
        assertOk(result(p -> service.modifyWaterMark(false, p)));
        assertOk(result(p -> service.equipNightVision(true, p)));
        ModifyNightVisionParam nightVision = new ModifyNightVisionParam();
        nightVision.setNightVisionStatus(NightVisionStatus.NIGHT_ON);
        assertOk(result(p -> service.modifyNightVision(nightVision, p)));
        assertOk(result(p -> service.modifyTermApn("cmiot", p)));
        assertOk(result(p -> service.setTermHomeModel("Home", "secret99", p)));

        GetTermParamResult param = result(p -> service.getTermParam(p));
        assertTrue(param.isQuerySucceed());
        assertEquals("Loader 7", param.getTermName());
        assertEquals(300, param.getDuration());
        assertEquals(80, param.getRecordStoragePercent());
        assertEquals(30, param.getTimeBeforeSleep());
        assertFalse(param.isRecAudioOpen());
        assertFalse(param.isVoiceBroadcast());
        assertFalse(param.isRemoteSnapSync());
        assertFalse(param.isRemoteConnectPrompt());
        assertFalse(param.isOnOffPrompt());
        assertEquals(40, param.getVibrationSensitivity());
        assertEquals(1, param.getVibrationMessageType());
        assertEquals(1, param.getRecordResolution());
        assertFalse(param.getWaterMark());
        assertTrue(param.isEquiptNightVision());
        assertEquals(NightVisionStatus.NIGHT_ON_DIGIT, param.getNightVisonStatus());
        assertEquals("cmiot", param.getApnSet());
        assertEquals(TermModel.HOME_MODEL, param.getTermModel());
        assertEquals("Home", param.getWifiName());
        assertEquals("secret99", param.getWifiPassword());

        assertOk(result(p -> service.setTermVehicleModel(p)));
        assertEquals(TermModel.VEHICEL_MODEL, this.<GetTermParamResult>result(p -> service.getTermParam(p))
                .getTermModel());
    }

    @Test
    public void wifiPasswordIsChanged() throws Exception {
        ModifyWifiPasswordParam param = new ModifyWifiPasswordParam();
        param.setPassword("87654321");
        assertOk(result(p -> service.modifyWifiPassword(param, p)));
        assertEquals("87654321", device.hotspotPassword);
    }

    @Test
    public void timeSyncSetsTheTerminalClock() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 5, 14, 30, 0);
        SyncTimeParam param = new SyncTimeParam();
        param.setDate(calendar.getTime());
        assertOk(result(p -> service.syncTime(param, p)));
        GetPositionResult position = result(p -> service.getPosition(p));
        assertTrue(position.isLocateSucceed());
        Location location = position.getLocation();
        assertEquals(calendar.getTimeInMillis() / 1000, location.getTime() / 1000, 5);
        assertEquals(device.latitude / 1e6, location.getLatitude(), 1e-6);
    }

    @Test
    public void formattingTheTFCardErasesItsFiles() throws Exception {
        assertEquals(0, this.<ServiceResult>result(p -> service.formatTermTFCard(5000, p)).getResult());
        assertTrue(device.files.isEmpty());
        GetTermParamResult param = service.getTermParam();
        assertEquals(param.getSdTotalSize(), param.getSdAvailableSize());
    }

    @Test
    public void remoteControlIsMatched() throws Exception {
        assertEquals(0, this.<ServiceResult>result(p -> service.matchRC(p)).getResult());
    }

    @Test
    public void rebootDropsTheSessionAndTheTerminalComesBack() throws Exception {
        assertOk(result(p -> service.rebootTerm(p)));
        assertEquals(ConnectionEvent.GO_OFFLINE, p2pEvents.poll(TIMEOUT, TimeUnit.SECONDS));
        waitFor(() -> service.getP2PClient() == null);
        Thread.sleep(StandInTerminal.REBOOT_MS);
        loginToTerminal();
    }

    @Test
    public void resetRestoresDefaultsAndAsksForInitialization() throws Exception {
        BlockingQueue<ServiceEvent> events = new LinkedBlockingQueue<>();
        service.registerServiceEventProcessor(TermNeedInitializationEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                events.add(event);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermNeedInitializationEvent.class;
            }
        });
        try {
            assertOk(result(p -> service.modifyWaterMark(false, p)));
            assertOk(result(p -> service.resetTerm(p)));
            assertEquals(ConnectionEvent.GO_OFFLINE, p2pEvents.poll(TIMEOUT, TimeUnit.SECONDS));
            waitFor(() -> service.getP2PClient() == null);
            Thread.sleep(StandInTerminal.REBOOT_MS);
            loginToTerminal();
            assertTrue(events.poll(TIMEOUT, TimeUnit.SECONDS) instanceof TermNeedInitializationEvent);
            assertTrue(service.getTermParam().getWaterMark());
        } finally {
            service.deRegisterServiceEventProcessor(TermNeedInitializationEvent.class);
        }
    }

    @Test
    public void terminalActionsNeedALoggedInConnection() throws Exception {
        AuthorityManager authority = AuthorityManager.getInstance();
        assertTrue(authority.canSnapPhoto().isExecutable());
        assertTrue(authority.canShowTermSetting().isExecutable());
        assertTrue(authority.canFormatTermTFCard().isExecutable());
        service.disconnTerminal();
        assertFalse(authority.canSnapPhoto().isExecutable());
        assertFalse(authority.canSnapVideo().isExecutable());
        assertFalse(authority.canShowTermSetting().isExecutable());
        assertNull(service.sendReqToTerminal(new QueryParamReq()));
    }

    @Test
    public void concurrentRequestsGetTheirOwnResponses() throws Exception {
        List<CompletableFuture<ServiceResult>> results = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            results.add(CompletableFuture.supplyAsync(() -> service.getTermParam()));
            results.add(CompletableFuture.supplyAsync(() -> service.getPosition()));
            results.add(CompletableFuture.supplyAsync(() -> service.modifyVoiceBroadcast(true)));
        }
        for (int i = 0; i < results.size(); i++) {
            ServiceResult result = results.get(i).get(TIMEOUT, TimeUnit.SECONDS);
            switch (i % 3) {
                case 0:
                    assertTrue(((GetTermParamResult) result).isQuerySucceed());
                    break;
                case 1:
                    assertTrue(((GetPositionResult) result).isLocateSucceed());
                    break;
                default:
                    assertEquals(TermMessageResult.GEN_OK, result.getResult());
            }
        }
    }

    @Test
    public void silentTerminalTimesOutAndGoesOffline() throws Exception {
        // a second heartbeat goes out only once the terminal answered the first one
        waitFor(() -> device.heartbeats.get() >= 2);
        device.unreachable = true;
        long start = System.currentTimeMillis();
        assertFalse(service.getTermParam().isQuerySucceed());
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(ConnectionEvent.GO_OFFLINE, p2pEvents.poll(TIMEOUT, TimeUnit.SECONDS));
        waitFor(() -> service.getP2PClient() == null);
    }

    /** The snapshot taken in this test (its name carries the time it was taken), once it is on the phone. */
    private SnapData waitForLocalSnap(boolean video) throws Exception {
        long taken = System.currentTimeMillis() - 2000;
        List<SnapData> found = new ArrayList<>();
        waitFor(() -> {
            TermDataManager data = TermDataManager.getInstance();
            for (SnapData snap : video ? data.getSnapVideoList() : data.getSnapPhotoList()) {
                if (snap.getSnapState() == SnapData.SnapState.EXIST_ON_LOCAL && snap.getDate().getTime() >= taken) {
                    found.add(snap);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    private List<String> terminalFiles(String prefix) {
        List<String> files = new ArrayList<>();
        for (String path : device.files.keySet()) {
            if (path.startsWith(prefix)) {
                files.add(path);
            }
        }
        return files;
    }

    private static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    private static void assertOk(ServiceResult result) {
        assertEquals(result.getResultDescription(), TermMessageResult.GEN_OK, result.getResult());
    }

    /** Calls an asynchronous Service method as a screen does and waits for its result. */
    @SuppressWarnings("unchecked")
    private <T extends ServiceResult> T result(Consumer<ServiceResultProcessor> call) throws Exception {
        CompletableFuture<ServiceResult> future = new CompletableFuture<>();
        call.accept(future::complete);
        return (T) future.get(TIMEOUT, TimeUnit.SECONDS);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
