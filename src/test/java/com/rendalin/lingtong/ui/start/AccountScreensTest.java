package com.rendalin.lingtong.ui.start;

import static com.rendalin.lingtong.ui.StandinLogin.PASSWORD;
import static com.rendalin.lingtong.ui.StandinLogin.PHONE;
import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static com.rendalin.lingtong.ui.StandinLogin.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.StandinLogin;
import com.rendalin.lingtong.ui.activity.AccountAndSecurityActivity;
import com.rendalin.lingtong.ui.activity.ChangeBindTelActivity;
import com.rendalin.lingtong.ui.activity.ForgetStepOneActivity;
import com.rendalin.lingtong.ui.activity.ForgetStepTwoActivity;
import com.rendalin.lingtong.ui.activity.ModifyNickNameActivity;
import com.rendalin.lingtong.ui.activity.ModifyPasswdActivity;
import com.rendalin.lingtong.ui.activity.ModifySexActivity;
import com.rendalin.lingtong.ui.activity.OpinionActivity;
import com.rendalin.lingtong.ui.activity.RegisterActivity;
import com.rendalin.lingtong.ui.activity.ThirdPartBindOrRegisterActivity;
import com.rendalin.lingtong.ui.activity.UserInfoActivity;
import com.rendalin.lingtong.ui.view.SwitchView;
import com.torneto.service.service.Service;
import com.torneto.service.service.result.GetTextInformationResult;
import com.torneto.service.service.user.Sex;
import com.torneto.service.service.user.UserIdentity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.server.StandinServer;

/** The account screens under the real App, against the stand-in cloud server (account 13800000000 / abc123). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private StandinServer server;
    private Service service;

    @Before
    public void startServer() throws Exception {
        server = StandinLogin.startServer();
        service = Service.getInstance(); // App.init started it
    }

    @After
    public void logOutAndStopServer() throws Exception {
        service.logoutServer();
        idleUntil(() -> service.getUserIdentity() == UserIdentity.UNKNOWN);
        server.stop();
    }

    @Test
    public void passwordLoginIsCheckedRefusedThenOpensTheMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_account, PHONE);
        type(login, R.id.input_password, "abc");
        login.findViewById(R.id.login).performClick();
        assertEquals("密码为6-12位字母、数字或符号", ShadowToast.getTextOfLatestToast());
        assertNull("nothing sent", login.pDialog);

        type(login, R.id.input_password, "wrong1");
        login.findViewById(R.id.login).performClick();
        idleUntil(() -> login.getString(R.string.login_failed_reject_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(UserIdentity.UNKNOWN, service.getUserIdentity());

        logInOn(login, PASSWORD);
    }

    @Test
    public void registerAsksForTheCodeThenOpensTheAccount() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.et_register_phone, "1370000000");
        register.findViewById(R.id.btn_register_get_code).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull("no code sent", server.verifyCode("1370000000"));

        type(register, R.id.et_register_phone, "13700000001");
        register.findViewById(R.id.btn_register_get_code).performClick();
        awaitToast(R.string.authcode_has_send);
        type(register, R.id.et_register_code, server.verifyCode("13700000001"));
        type(register, R.id.et_register_passwd, "new123");
        type(register, R.id.et_register_passwd_again, "new123");
        register.findViewById(R.id.btn_regist_register).performClick();
        awaitToast(R.string.register_success);
        assertTrue(register.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReplacedByCodeAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_account, PHONE);
        login.findViewById(R.id.forget_password).performClick();
        ForgetStepOneActivity one = Robolectric.buildActivity(ForgetStepOneActivity.class,
                started(ForgetStepOneActivity.class)).setup().get();
        assertEquals(PHONE, text(one, R.id.et_input_phone));
        one.findViewById(R.id.btn_send_authcode).performClick();
        Intent toTwo = started(ForgetStepTwoActivity.class);
        assertEquals(PHONE, toTwo.getStringExtra("phoneNum"));

        ForgetStepTwoActivity two = Robolectric.buildActivity(ForgetStepTwoActivity.class, toTwo).setup().get();
        type(two, R.id.et_forget_code, server.verifyCode(PHONE));
        type(two, R.id.et_forget_passwd_new, "fresh99");
        type(two, R.id.et_forget_passwd_again, "fresh99");
        two.findViewById(R.id.btn_forget_complete).performClick();
        awaitToast(R.string.modify_success);
        logInOn(Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get(),
                "fresh99");
    }

    @Test
    public void passwordChangeNeedsTheOldOneThenLogsOut() throws Exception {
        StandinLogin.logIn();
        Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.ly_home_passwd)
                .performClick();
        ModifyPasswdActivity modify = Robolectric.buildActivity(ModifyPasswdActivity.class,
                started(ModifyPasswdActivity.class)).setup().get();
        type(modify, R.id.et_passwd_old, "nope12");
        type(modify, R.id.et_passwd_new, "fresh99");
        type(modify, R.id.et_passwd_again, "fresh99");
        modify.findViewById(R.id.complete).performClick();
        awaitToast(R.string.old_password_wrong_hint);

        type(modify, R.id.et_passwd_old, PASSWORD);
        modify.findViewById(R.id.complete).performClick();
        awaitToast(R.string.modify_success);
        started(LoginActivity.class);
        idleUntil(() -> service.getUserIdentity() == UserIdentity.UNKNOWN);
        service.loginToServer(PHONE, "fresh99");
        idleUntil(() -> service.getUserIdentity() == UserIdentity.ONLINE);
    }

    @Test
    public void boundPhoneIsChangedByCodeFromAccountAndSecurity() throws Exception {
        StandinLogin.logIn();
        AccountAndSecurityActivity security = Robolectric.buildActivity(AccountAndSecurityActivity.class).setup()
                .get();
        assertEquals(PHONE, text(security, R.id.bindedtel));
        security.findViewById(R.id.changetelnumber).performClick();
        ChangeBindTelActivity change = Robolectric.buildActivity(ChangeBindTelActivity.class,
                started(ChangeBindTelActivity.class)).setup().get();
        type(change, R.id.et_change_tel_phone, "13600000002");
        change.findViewById(R.id.btn_change_tel_get_code).performClick();
        awaitToast(R.string.authcode_has_send);
        type(change, R.id.et_change_tel_code, server.verifyCode("13600000002"));
        change.findViewById(R.id.btn_change_tel_complete).performClick();
        awaitToast(R.string.modify_success);
        started(LoginActivity.class);
        idleUntil(() -> service.getUserIdentity() == UserIdentity.UNKNOWN);
        service.loginToServer("13600000002", PASSWORD);
        idleUntil(() -> service.getUserIdentity() == UserIdentity.ONLINE);
    }

    @Test
    public void nicknameAndSexChangesReachTheServerAndShow() throws Exception {
        StandinLogin.logIn();
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();
        assertEquals("Stand-in driver", text(info, R.id.tv_home_nickname));
        info.findViewById(R.id.ly_home_nickname).performClick();
        ModifyNickNameActivity nickname = Robolectric.buildActivity(ModifyNickNameActivity.class,
                started(ModifyNickNameActivity.class)).setup().get();
        type(nickname, R.id.et_nickname, "Night shift");
        nickname.findViewById(R.id.complete).performClick();
        idleUntil(nickname::isFinishing);
        info.findViewById(R.id.ly_home_sex).performClick();
        ModifySexActivity sex = Robolectric.buildActivity(ModifySexActivity.class, started(ModifySexActivity.class))
                .setup().get();
        sex.findViewById(R.id.female).performClick();
        idleUntil(sex::isFinishing);

        controller.pause().resume();
        assertEquals("Night shift", text(info, R.id.tv_home_nickname));
        assertEquals(info.getString(R.string.female_hint) + "\t", text(info, R.id.tv_home_sex));
        GetTextInformationResult kept = CompletableFuture.supplyAsync(() -> service.getTextInformation())
                .get(StandinLogin.TIMEOUT, TimeUnit.SECONDS);
        assertEquals("Night shift", kept.getNickname());
        assertEquals(Sex.FEMALE, kept.getSex());
    }

    @Test
    public void liveInvitationSwitchShowsTheAccountsSettingAfterReopening() throws Exception {
        StandinLogin.logIn(); // the account accepts live invitations (cloud.json "remote": 1)
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertTrue(((SwitchView) info.findViewById(R.id.switch_setting_live)).getSwitchStatus());
        info.findViewById(R.id.switch_setting_live).performClick(); // off
        awaitToast(R.string.shield_live_telecast_hint);
        info.finish();
        UserInfoActivity reopened = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertFalse(((SwitchView) reopened.findViewById(R.id.switch_setting_live)).getSwitchStatus());
    }

    @Test
    public void feedbackNeedsTextThenReachesTheServer() throws Exception {
        StandinLogin.logIn();
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        assertEquals(PHONE, text(opinion, R.id.et_opinion_phone));
        opinion.findViewById(R.id.btn_opinion_submit).performClick();
        assertEquals(opinion.getString(R.string.opinion_error2), ShadowToast.getTextOfLatestToast());
        type(opinion, R.id.et_opinion_content, "The map is slow to load");
        opinion.findViewById(R.id.btn_opinion_submit).performClick();
        awaitToast(R.string.submit_success);
        assertEquals("", text(opinion, R.id.et_opinion_content));
        assertEquals("The map is slow to load", server.opinions.get(0));
    }

    @Test
    public void logoutFromTheUserScreenOpensLogin() throws Exception {
        StandinLogin.logIn();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.logout_hint), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(LoginActivity.class);
        assertTrue(info.isFinishing());
        idleUntil(() -> service.getUserIdentity() == UserIdentity.UNKNOWN);
    }

    @Test
    public void weChatLoginOfAnUnboundUserOffersBindOrRegister() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_by_wechat).performClick();
        Intent choice = started(ThirdPartBindOrRegisterActivity.class);
        assertEquals(0, choice.getByteExtra("type", (byte) -1));
        assertEquals("standin_uid", choice.getStringExtra("uid"));
        ThirdPartBindOrRegisterActivity bindOrRegister = Robolectric.buildActivity(
                ThirdPartBindOrRegisterActivity.class, choice).setup().get();
        bindOrRegister.findViewById(R.id.thirdpartbind).performClick();
        Intent toLogin = started(LoginActivity.class);
        assertEquals("ThirdPartBindOrRegisterActivity", toLogin.getStringExtra("from"));
        assertEquals("standin_uid", toLogin.getStringExtra("uid"));
    }

    /** Logs in on the login screen with the seeded phone and password: online, then the main screen. */
    private void logInOn(LoginActivity login, String password) throws Exception {
        type(login, R.id.input_account, PHONE);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.login).performClick();
        started(MainViewActivity.class);
        assertEquals(UserIdentity.ONLINE, service.getUserIdentity());
        assertTrue(login.isFinishing());
    }

    private void awaitToast(int text) throws InterruptedException {
        idleUntil(() -> application.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity started of that class (others started on the way are passed over). */
    private static Intent started(Class<? extends Activity> type) throws InterruptedException {
        for (Intent intent = nextStarted(); ; intent = nextStarted()) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
    }

    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private static String text(Activity screen, int field) {
        return ((TextView) screen.findViewById(field)).getText().toString();
    }
}
