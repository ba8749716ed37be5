package com.torneto.service.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.torneto.service.SDKInitializer;
import com.torneto.service.SDKSPManager;
import com.torneto.service.net.msg.server.PhoneLoginReq;
import com.torneto.service.net.msg.server.PhoneLoginRsp;
import com.torneto.service.net.type.Jpeg;
import com.torneto.service.net.util.ConnectionEventProcessor.ConnectionEvent;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.data.ThirdPartRegisterData;
import com.torneto.service.service.event.UserIdentityUpdateEvent;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.service.param.GetHeadPortraitParam;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.param.ModifyAcceptNotificationParam;
import com.torneto.service.service.param.ModifyHeadPortraitParam;
import com.torneto.service.service.param.ModifyNicknameParam;
import com.torneto.service.service.param.ModifyPasswordParam;
import com.torneto.service.service.param.ModifySexParam;
import com.torneto.service.service.param.OpinionParam;
import com.torneto.service.service.param.RegisterParam;
import com.torneto.service.service.result.ChangeBindTelResult;
import com.torneto.service.service.result.GetHeadPortraitResult;
import com.torneto.service.service.result.GetTextInformationResult;
import com.torneto.service.service.result.GetVerifyCodeResult;
import com.torneto.service.service.result.ModifyPasswordResult;
import com.torneto.service.service.result.RegisterResult;
import com.torneto.service.service.result.ThirdPartBindResult;
import com.torneto.service.service.result.ThirdPartLoginResult;
import com.torneto.service.service.result.ThirdPartRegisterResult;
import com.torneto.service.service.user.Sex;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.MetaUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.server.StandinServer;

/** The account jobs through the Service calls the screens make, against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {
    private static final String PHONE = "13800000000"; // seeded in stubs/resources/standin/cloud.json
    private static final String PASSWORD = "abc123";
    private static final int TIMEOUT = 15;

    private Context context;
    private StandinServer server;
    private Service service;
    private final BlockingQueue<ServiceEvent> events = new LinkedBlockingQueue<>();

    @Before
    public void startServerAndService() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = StandinServer.start(MetaUtil.getAppMetaDataInt(context, "UDP_PORT"),
                MetaUtil.getAppMetaDataInt(context, "TCP_PORT"), Integer.getInteger("standin.http.port", 13280));
        SDKInitializer.initialize(context);
        service = Service.getInstance();
        // The Service outlives a test: forget an earlier third-party sign-in, as LoginActivity does.
        service.getUserIdentityManager().setThirdPartLoginType(-1);
        service.getUserIdentityManager().setThirdPartLoginUid("");
        ServiceEventProcessor collect = new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent serviceEvent) {
                events.add(serviceEvent);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return null;
            }
        };
        service.registerServiceEventProcessor(UserLoginEvent.class, collect);
        service.registerServiceEventProcessor(UserIdentityUpdateEvent.class, collect);
    }

    @After
    public void logOutAndStopServer() {
        service.logoutServer();
        service.deRegisterServiceEventProcessor(UserLoginEvent.class);
        service.deRegisterServiceEventProcessor(UserIdentityUpdateEvent.class);
        server.stop();
    }

    @Test
    public void verificationCodeIsSentToThePhone() throws Exception {
        GetVerifyCodeResult result = sendVerifyCode("13700000001");
        assertEquals(GetVerifyCodeResult.RET_ACCEPT, result.getResult());
        assertEquals("accept", result.getResultDescription());
        assertNotNull(server.verifyCode("13700000001"));
    }

    @Test
    public void registerWithTheCodeOpensAnAccount() throws Exception {
        sendVerifyCode("13700000001");
        RegisterResult result = register("13700000001", server.verifyCode("13700000001"));
        assertEquals(RegisterResult.RET_OK, result.getResult());
        assertEquals(ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED, login("13700000001", "new123"));
        assertEquals("Newcomer", service.getUserData().getNickname());
    }

    @Test
    public void registerWithAWrongCodeIsRefused() throws Exception {
        sendVerifyCode("13700000001");
        String wrong = "123456".equals(server.verifyCode("13700000001")) ? "654321" : "123456";
        RegisterResult result = register("13700000001", wrong);
        assertEquals(RegisterResult.RET_VERIFY_CODE_ERROR, result.getResult());
        assertEquals("verify code error", result.getResultDescription());
    }

    @Test
    public void loginBringsIdentityAndConfiguration() throws Exception {
        assertEquals(ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED, login(PHONE, PASSWORD));
        assertEquals(UserIdentity.ONLINE, service.getUserIdentity());
        assertEquals(PHONE, service.getUserData().getUserName());
        assertEquals("Stand-in driver", service.getUserData().getNickname());
        // the machine list comes with the first login, before the configuration names the data address
        waitFor(() -> service.getTermList().stream().anyMatch(term -> "STANDIN0001".equals(term.getUserName())),
                TIMEOUT);
        Configuartion configuration = CompletableFuture
                .supplyAsync(() -> service.getConfigurationManager().getConfiguartion()).get(TIMEOUT, TimeUnit.SECONDS);
        assertTrue(configuration.getDataapi_url().startsWith("http://127.0.0.1:"));
        assertEquals(configuration.getDataapi_url(), SDKSPManager.getDataApiUrl());
        assertEquals(configuration.getDataapi_url_new(), SDKSPManager.getRailBaseUrl());
    }

    @Test
    public void heartbeatsKeepTheSession() throws Exception {
        login(PHONE, PASSWORD);
        waitFor(() -> server.heartbeats.get() > 0, 30);
        assertEquals(ConnectionState.LOGIN, service.getServerClient().getConnState());
        assertEquals(UserIdentity.ONLINE, service.getUserIdentity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals(ConnectionEvent.LOGIN_REJECT, login(PHONE, "wrong1"));
        assertEquals(UserIdentity.UNKNOWN, service.getUserIdentity());
    }

    @Test
    public void forgottenPasswordIsReplacedByCode() throws Exception {
        sendVerifyCode(PHONE);
        ModifyPasswordParam param = new ModifyPasswordParam(false);
        param.setUserName(PHONE);
        param.setVerifyCode(server.verifyCode(PHONE));
        param.setNewPassword("fresh99");
        ModifyPasswordResult result = result(p -> service.modifyPassword(param, p));
        assertEquals(ModifyPasswordResult.OK, result.getResult());
        assertEquals(ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED, login(PHONE, "fresh99"));
    }

    @Test
    public void passwordChangeNeedsTheOldOne() throws Exception {
        login(PHONE, PASSWORD);
        ModifyPasswordParam wrong = new ModifyPasswordParam(true);
        wrong.setOldPassword("nope12");
        wrong.setNewPassword("fresh99");
        ModifyPasswordResult refused = result(p -> service.modifyPassword(wrong, p));
        assertEquals(ModifyPasswordResult.OLD_PASSWORD_OR_VERIFY_CODE_ERROR, refused.getResult());
        ModifyPasswordParam right = new ModifyPasswordParam(true);
        right.setOldPassword(PASSWORD);
        right.setNewPassword("fresh99");
        ModifyPasswordResult result = result(p -> service.modifyPassword(right, p));
        assertEquals(ModifyPasswordResult.OK, result.getResult());
        service.logoutServer();
        assertEquals(ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED, login(PHONE, "fresh99"));
    }

    @Test
    public void boundPhoneChangesByCode() throws Exception {
        login(PHONE, PASSWORD);
        sendVerifyCode("13600000002");
        ChangeBindTelResult result = result(p -> service.changeBindTel("13600000002",
                server.verifyCode("13600000002"), p));
        assertEquals(ChangeBindTelResult.SUCCESS, result.getResult());
        service.logoutServer();
        assertEquals(ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED, login("13600000002", PASSWORD));
    }

    @Test
    public void profileChangesAreKeptByTheServer() throws Exception {
        login(PHONE, PASSWORD);
        ModifyNicknameParam nickname = new ModifyNicknameParam();
        nickname.setNickname("Night shift");
        assertEquals(0, result(p -> service.modifyNickname(nickname, p)).getResult());
        ModifySexParam sex = new ModifySexParam();
        sex.setSex(Sex.FEMALE);
        assertEquals(0, result(p -> service.modifySex(sex, p)).getResult());
        ModifyAcceptNotificationParam notification = new ModifyAcceptNotificationParam();
        notification.setReceive((byte) 0);
        assertEquals(0, result(p -> service.modifyAcceptNotification(notification, p)).getResult());
        assertEquals("Night shift", service.getUserData().getNickname());
        assertFalse(service.getUserData().isRecvPushMessage());

        GetTextInformationResult info = result(p -> service.getTextInformation(p));
        assertTrue(info.isQuerySucceed());
        assertEquals("Night shift", info.getNickname());
        assertEquals(Sex.FEMALE, info.getSex());
        assertEquals(0, info.getIsAcceptNotification());
    }

    @Test
    public void headPortraitIsStoredAndFetched() throws Exception {
        login(PHONE, PASSWORD);
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        Jpeg jpeg = new Jpeg();
        jpeg.setSize(picture.length);
        jpeg.setData(picture);
        ModifyHeadPortraitParam modify = new ModifyHeadPortraitParam();
        modify.setHeadPortrait(jpeg);
        assertEquals(0, result(p -> service.modifyHeadPortrait(modify, p)).getResult());

        GetHeadPortraitResult fetched = result(p -> service.getHeadPortrait(new GetHeadPortraitParam(true), p));
        assertTrue(fetched.isQuerySucceed());
        assertArrayEquals(picture, fetched.getHeadPortrait().getData());
    }

    @Test
    public void weChatUserRegistersThenLogsIn() throws Exception {
        String uid = signInWithWeChat();
        ThirdPartLoginResult unknown = result(p -> service.thirdPartLogin((byte) 0, (short) uid.length(), uid, p));
        assertEquals(ThirdPartLoginResult.FAIL, unknown.getResult());

        sendVerifyCode("13500000003");
        ThirdPartRegisterData data = new ThirdPartRegisterData();
        data.setUsername("13500000003");
        data.setPassword("wx1234");
        data.setNickname("WeChat driver");
        data.setMessageCode(server.verifyCode("13500000003"));
        data.setGroupId(UserType.toInt(service.getUserType()));
        data.setType((byte) 0);
        data.setLength((short) uid.length());
        data.setUid(uid);
        ThirdPartRegisterResult registered = result(p -> service.thirdPartRegister(data, p));
        assertEquals(ThirdPartRegisterResult.SUCCESS, registered.getResult());

        ThirdPartLoginResult known = result(p -> service.thirdPartLogin((byte) 0, (short) uid.length(), uid, p));
        assertEquals(ThirdPartLoginResult.SUCCESS, known.getResult());
        assertEquals("13500000003", known.getTel());
        // as LoginActivity does on result 0
        service.getUserIdentityManager().setThirdPartLoginType(0);
        service.getUserIdentityManager().setThirdPartLoginUid(uid);
        assertEquals(ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED, login(known.getTel(), ""));
        assertEquals("WeChat driver", service.getUserData().getNickname());
    }

    @Test
    public void weChatAccountIsBoundToTheUser() throws Exception {
        login(PHONE, PASSWORD);
        String uid = signInWithWeChat();
        ThirdPartBindResult result = result(p -> service.thirdPartBind((byte) 1, (byte) 0, (short) uid.length(), uid, p));
        assertEquals(ThirdPartBindResult.SUCCESS, result.getResult());
        // BindThirdPartAppActivity shows the binding from the profile's JSON
        assertTrue(service.getUserDataManager().updateTextInfoFromServer());
        assertTrue(service.getUserData().getJson().contains("{\"type\":\"wx_unionid\",\"id\":\"" + uid + "\"}"));
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        login(PHONE, PASSWORD);
        OpinionParam param = new OpinionParam();
        param.setOpinionPhone(PHONE);
        param.setOpinionContent("The map is slow to load");
        assertEquals(0, result(p -> service.submitOpinion(param, p)).getResult());
        assertEquals("The map is slow to load", server.opinions.get(0));
    }

    @Test
    public void logoutForgetsTheUser() throws Exception {
        login(PHONE, PASSWORD);
        service.logoutServer();
        assertEquals(ConnectionState.DIS_START, service.getServerClient().getConnState());
        assertNull(service.getUserData().getUserName());
        assertEquals("", SDKSPManager.getUserName());
        waitFor(() -> service.getUserIdentity() == UserIdentity.UNKNOWN, TIMEOUT);
    }

    @Test
    public void loginElsewhereKicksThisPhone() throws Exception {
        login(PHONE, PASSWORD);
        // another phone logs in to the same account (a new socket, as before any login)
        PhoneLoginRsp other = (PhoneLoginRsp) service.getServerClient()
                .sendRequestUnLogin(new PhoneLoginReq(PHONE, PASSWORD));
        assertEquals(0, other.getResult());
        for (ServiceEvent event; (event = events.poll(TIMEOUT, TimeUnit.SECONDS)) != null; ) {
            if (event.getClass() == UserIdentityUpdateEvent.class
                    && ((UserIdentityUpdateEvent) event).getUserIdentity() == UserIdentity.KICKED) {
                assertEquals(ConnectionState.KICKED, service.getServerClient().getConnState());
                return;
            }
        }
        throw new AssertionError("no kick notice");
    }

    private ConnectionEvent login(String phone, String password) throws InterruptedException {
        service.loginToServer(phone, password);
        for (ServiceEvent event; (event = events.poll(TIMEOUT, TimeUnit.SECONDS)) != null; ) {
            if (event instanceof UserLoginEvent) {
                return ((UserLoginEvent) event).getConnEvent();
            }
        }
        throw new AssertionError("no login event");
    }

    private GetVerifyCodeResult sendVerifyCode(String phone) throws InterruptedException {
        GetVerifyCodeParam param = new GetVerifyCodeParam();
        param.setPhoneNum(phone);
        return result(p -> service.getVerifyCode(param, p));
    }

    private RegisterResult register(String phone, String code) throws InterruptedException {
        RegisterParam param = new RegisterParam();
        param.setUserName(phone);
        param.setPasswd("new123");
        param.setNickname("Newcomer");
        param.setVerifyCode(code);
        return result(p -> service.register(param, p));
    }

    /** The stand-in sign-in answers on the main looper, as the WeChat SDK does. */
    private String signInWithWeChat() {
        AtomicReference<String> uid = new AtomicReference<>();
        UMShareAPI.get(context).getPlatformInfo(null, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                uid.set(data.get("uid"));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(uid.get());
        return uid.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends ServiceResult> T result(Consumer<ServiceResultProcessor> call)
            throws InterruptedException {
        BlockingQueue<ServiceResult> results = new LinkedBlockingQueue<>();
        call.accept(results::add);
        ServiceResult result = results.poll(TIMEOUT, TimeUnit.SECONDS);
        assertNotNull("no result", result);
        return (T) result;
    }

    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
