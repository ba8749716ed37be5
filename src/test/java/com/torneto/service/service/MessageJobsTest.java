package com.torneto.service.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rendalin.lingtong.ui.StandinLogin;
import com.torneto.service.SDKInitializer;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyRsp;
import com.torneto.service.net.msg.server.ServerLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastRsp;
import com.torneto.service.net.type.MessageNotification;
import com.torneto.service.service.data.MessageBoxData;
import com.torneto.service.service.data.UnreadMessageData;
import com.torneto.service.service.event.FlowUpdateEvent;
import com.torneto.service.service.event.MessageEvent;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.service.flow.FlowManager;
import com.torneto.service.service.livetelecast.LiveTelecast;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.service.param.StartLiveTelecastParam;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.result.SearchMessageBoxResult;
import com.torneto.service.service.result.SearchUnreadResult;
import com.torneto.service.service.result.SetMessageReadedResult;
import com.torneto.service.service.result.StartLiveTelecastResult;
import com.torneto.service.service.user.EventMessage;
import com.torneto.service.service.user.Message;
import com.torneto.service.util.MetaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import standin.server.MessageJobs;
import standin.server.StandinServer;

/** The message box, pushed notices, SIM data usage and live-telecast relay through the Service, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageJobsTest {
    private static final String PHONE = "13800000000"; // seeded in stubs/resources/standin/cloud.json
    private static final String PASSWORD = "abc123";
    private static final String SN = "STANDIN0001"; // its SIM plans are in stubs/resources/standin/messages.json
    private static final int HTTP_PORT = Integer.getInteger("standin.http.port", 13280);
    private static final int TIMEOUT = 15;

    private StandinServer server;
    private Service service;
    private final Map<Class<?>, BlockingQueue<ServiceEvent>> events = new ConcurrentHashMap<>();

    @Before
    public void startServerAndService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        server = StandinServer.start(MetaUtil.getAppMetaDataInt(context, "UDP_PORT"),
                MetaUtil.getAppMetaDataInt(context, "TCP_PORT"), HTTP_PORT);
        SDKInitializer.initialize(context);
        service = Service.getInstance();
        for (Class<? extends ServiceEvent> type : List.of(UserLoginEvent.class, MessageEvent.class, FlowUpdateEvent.class)) {
            service.registerServiceEventProcessor(type, new ServiceEventProcessor() {
                @Override
                public void process(ServiceEvent serviceEvent) {
                    events(type).add(serviceEvent);
                }

                @Override
                public Class<? extends ServiceEvent> expectedEventType() {
                    return type;
                }
            });
        }
    }

    @After
    public void logOutAndStopServer() throws InterruptedException {
        service.logoutServer();
        // The next test logs in anew: let this logout finish first.
        for (long end = System.currentTimeMillis() + TIMEOUT * 1000L;
             service.getUserIdentity() != UserIdentity.UNKNOWN && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        for (Class<? extends ServiceEvent> type : List.of(UserLoginEvent.class, MessageEvent.class, FlowUpdateEvent.class)) {
            service.deRegisterServiceEventProcessor(type);
        }
        server.stop();
    }

    @Test
    public void markingReadLowersTheUnreadCounts() throws Exception {
        logIn();
        assertEquals("2", unread("设备消息").getAccout());
        assertEquals("Excavator 1 was shaken while parked", unread("设备消息").getLast_message());
        assertEquals("0", unread("服务消息").getAccout());
        SetMessageReadedResult one = result(p -> service.setMessageReaded("101", (byte) 0, p));
        assertEquals(0, one.getResult());
        assertEquals("1", unread("设备消息").getAccout());
        assertEquals(0, this.<SetMessageReadedResult>result(p -> service.setMessageReaded("all", (byte) 0, p)).getResult());
        assertEquals("0", unread("设备消息").getAccout());
        assertEquals("1", unread("系统消息").getAccout());
    }

    @Test
    public void messageListComesNewestFirstPageByPage() throws Exception {
        logIn();
        SearchMessageBoxResult first = result(p -> service.searchMessageBoxList(System.currentTimeMillis(), (byte) 0,
                (byte) 0, p));
        assertEquals("0", first.getCode());
        List<String> ids = new ArrayList<>();
        for (MessageBoxData.Data data : first.getMessageBoxData().getItem()) {
            ids.add(data.getId());
        }
        assertEquals(List.of("101", "102", "103"), ids);
        SearchMessageBoxResult second = result(p -> service.searchMessageBoxList(System.currentTimeMillis(), (byte) 1,
                (byte) 0, p));
        assertTrue(second.getMessageBoxData().getItem().isEmpty());
    }

    @Test
    public void shareRequestsCanBeAnsweredFor24Hours() throws Exception {
        logIn();
        GeneralRailHttpResult agreed = result(p -> service.shareMessageOperate("agree", "102", p));
        assertEquals(0, agreed.getResultCode());
        assertEquals("agree", MessageJobs.of(server).shareAnswer(PHONE, "102"));
        GeneralRailHttpResult late = result(p -> service.shareMessageOperate("agree", "103", p));
        assertEquals(-1, late.getResultCode());
        assertNull(MessageJobs.of(server).shareAnswer(PHONE, "103"));
    }

    @Test
    public void pushedNoticesAreKeptNewestFirstUntilDeleted() throws Exception {
        logIn();
        String pictures = "http://127.0.0.1:" + HTTP_PORT + "/download/pictures/hit_2.jpg";
        assertTrue(MessageJobs.of(server).push(PHONE, MessageNotification.TYPE_LOW_BATTERY, "Battery at 10%"));
        assertEquals("Battery at 10%", nextMessageEvent(false).getMessageList().get(0).getDescription());
        Thread.sleep(1100); // notices carry whole seconds
        assertTrue(MessageJobs.of(server).push(PHONE, MessageNotification.TYPE_VIBRATION_IMAGE, "Hit<a>" + pictures + "</a>"));
        EventMessage hit = (EventMessage) nextMessageEvent(false).getMessageList().get(0);
        assertEquals("Hit", hit.getDescription());
        assertEquals(2, hit.getPictures().size());
        assertTrue(new File(hit.getPictures().get(1)).length() > 0);

        List<Message> box = service.getMessageBoxManager().getAllMessageList();
        assertEquals(List.of("Hit", "Battery at 10%"), List.of(box.get(0).getDescription(), box.get(1).getDescription()));
        service.getMessageBoxManager().deleteMessage(box.get(0));
        assertEquals(1, service.getMessageBoxManager().getAllMessageList().size());
        assertFalse(new File(hit.getPictures().get(1)).exists());
        assertEquals("4", unread("设备消息").getAccout()); // the server's box has both notices too
    }

    @Test
    public void noticesForAnOfflinePhoneArriveAtItsNextLogin() throws Exception {
        assertFalse(MessageJobs.of(server).push(PHONE, MessageNotification.TYPE_LOW_FLOW, "Data almost used up"));
        assertEquals("Data almost used up", logIn().getMessageList().get(0).getDescription());
        service.logoutServer();
        assertTrue("the server let the notice go once fetched", logIn().getMessageList().isEmpty());
    }

    @Test
    public void simDataUsageOfTheTerminalIsKnown() throws Exception {
        logIn();
        assertNotNull(next(FlowUpdateEvent.class));
        FlowManager flowManager = service.getFlowManager();
        assertTrue(flowManager.getTermUIDs().contains(SN));
        assertEquals(1048576 + 102400, flowManager.getAssiginTotalFlow(SN));
        assertEquals(1048576 + 102400 - 262144, flowManager.getAssiginRemainFlow(SN));
        assertTrue(flowManager.getAssiginSIMType(SN));
        assertEquals(2, flowManager.getFlowDetail(SN).getFlowInfoList().size());
    }

    @Test
    public void liveTelecastInvitationIsRelayedToTheOtherPhone() throws Exception {
        logIn();
        try (PeerPhone viewer = new PeerPhone(MetaUtil.getAppMetaDataInt(RuntimeEnvironment.getApplication(), "UDP_PORT"),
                "13900000000", "fleet888")) {
            StartLiveTelecastParam param = new StartLiveTelecastParam();
            param.setPhone("13900000000");
            CompletableFuture<StartLiveTelecastResult> started =
                    CompletableFuture.supplyAsync(() -> service.startLiveTelecast(param));
            ServerLiveTelecastReq invitation = viewer.push(ServerLiveTelecastReq.class);
            assertEquals(PHONE, invitation.getPhone());
            assertEquals("Stand-in driver", invitation.getNick());
            viewer.answer(invitation, new ServerLiveTelecastRsp()); // taken
            // a real viewer sends its result once it is on the terminal, while the app waits for it
            StandinLogin.idleUntil(StandinLogin::awaitingTheViewersResult);
            LiveTelecastResultNotifyReq accept = new LiveTelecastResultNotifyReq();
            accept.setResult((byte) 0);
            assertEquals(0, ((LiveTelecastResultNotifyRsp) viewer.request(accept)).getResult());

            StartLiveTelecastResult result = started.get(TIMEOUT, TimeUnit.SECONDS);
            assertEquals(0, result.getResult());
            assertEquals("Fleet office", result.getNickName());
            assertEquals(LiveTelecast.State.IN_LIVE_TELECAST, LiveTelecast.getInstance().getCurrentState());
            assertEquals(0, service.cancelLiveTelecast().getResult());
            assertEquals(LiveTelecast.State.IDLE, LiveTelecast.getInstance().getCurrentState());
        }
    }

    @Test
    public void liveTelecastInvitationToAnAbsentPhoneIsAnsweredOfflineOrNoSuchUser() throws Exception {
        logIn();
        for (String[] phone : new String[][]{{"13900000000", "user offline"}, {"13700000009", "user not exist"}}) {
            StartLiveTelecastParam param = new StartLiveTelecastParam();
            param.setPhone(phone[0]);
            StartLiveTelecastResult result = CompletableFuture.supplyAsync(() -> service.startLiveTelecast(param))
                    .get(TIMEOUT, TimeUnit.SECONDS);
            assertEquals(phone[1], result.getResultDescription());
            assertEquals(LiveTelecast.State.IDLE, LiveTelecast.getInstance().getCurrentState());
        }
    }

    /** Logs in and waits until the offline notices were fetched, which the login does once it is online. */
    private MessageEvent logIn() throws Exception {
        service.loginToServer(PHONE, PASSWORD);
        assertNotNull(next(UserLoginEvent.class));
        CompletableFuture.supplyAsync(() -> service.getConfigurationManager().getConfiguartion())
                .get(TIMEOUT, TimeUnit.SECONDS);
        return nextMessageEvent(true);
    }

    private MessageEvent nextMessageEvent(boolean offline) throws InterruptedException {
        for (MessageEvent event; (event = next(MessageEvent.class)) != null; ) {
            if (event.isOffline() == offline) {
                return event;
            }
        }
        return null;
    }

    /** The next event of that type, while the main looper runs (the downloads report there). */
    private <T extends ServiceEvent> T next(Class<T> type) throws InterruptedException {
        ServiceEvent[] event = new ServiceEvent[1];
        StandinLogin.idleUntil(() -> (event[0] = events(type).poll()) != null);
        return type.cast(event[0]);
    }

    private BlockingQueue<ServiceEvent> events(Class<?> type) {
        return events.computeIfAbsent(type, key -> new LinkedBlockingQueue<>());
    }

    private UnreadMessageData.Data unread(String category) throws InterruptedException {
        SearchUnreadResult result = result(service::searchUnreadMessage);
        for (UnreadMessageData.Data data : result.getUnreadMessageData().getItem()) {
            if (category.equals(data.getTitle())) {
                return data;
            }
        }
        throw new AssertionError("no category " + category);
    }

    @SuppressWarnings("unchecked")
    private <T extends ServiceResult> T result(Consumer<ServiceResultProcessor> call) throws InterruptedException {
        BlockingQueue<ServiceResult> results = new LinkedBlockingQueue<>();
        call.accept(results::add);
        ServiceResult result = results.poll(TIMEOUT, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return (T) result;
    }
}
