package com.rendalin.lingtong.ui;

import static com.rendalin.lingtong.ui.StandinLogin.PHONE;
import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.activity.LiveTelecastActivity;
import com.rendalin.lingtong.ui.activity.UserInfoActivity;
import com.rendalin.lingtong.ui.activity.WatchLiveTelecastActivity;
import com.torneto.service.net.msg.server.JoinLiveTelecastReq;
import com.torneto.service.net.msg.server.JoinLiveTelecastRsp;
import com.torneto.service.net.msg.server.LiveTelecastReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyRsp;
import com.torneto.service.net.msg.server.LiveTelecastRsp;
import com.torneto.service.net.msg.server.ServerLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastRsp;
import com.torneto.service.net.msg.term.P2PPhoneLoginReq;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.service.PeerPhone;
import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.livetelecast.LiveTelecast;
import com.torneto.service.service.livetelecast.LiveTelecastRetCode;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.torneto.service.util.MetaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandinServer;
import standin.terminal.StandInTerminal;

/**
 * Live telecast between this phone (13800000000, owner of the stand-in terminal) and a second phone (13900000000),
 * relayed by the stand-in server; the prompts come from LiveTelecastService, which the App starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTelecastScreensTest {
    private static final String OTHER = "13900000000";
    private static final String UID = "STANDINUID0000000001";
    private static final String OTHER_UID = "STANDINUID0000000003"; // the other phone's crane (devices.json)

    private StandInTerminal terminal;
    private StandinServer server;
    private Service service;
    private PeerPhone other;

    @Before
    public void logInBothPhones() throws Exception {
        terminal = StandInTerminal.start();
        server = StandinLogin.startServer();
        service = Service.getInstance();
        StandinLogin.logIn();
        idleUntil(() -> position(service.getTermList()) >= 0);
        service.selectTerminal(position(service.getTermList()));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LiveTelecastService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LiveTelecastService.class, started).create();
        other = new PeerPhone(MetaUtil.getAppMetaDataInt(RuntimeEnvironment.getApplication(), "UDP_PORT"), OTHER,
                "fleet888");
    }

    @After
    public void logOut() {
        if (other != null) {
            other.close();
        }
        service.cancelLiveTelecast();
        AppManager.finishAllActivity();
        service.disconnTerminal();
        service.logoutServer();
        server.stop();
        terminal.stop();
    }

    @Test
    public void invitationAcceptedOpensTheWatchScreenOfTheInvitersTerminal() throws Exception {
        service.loginToTerminal(); // this phone is on its own terminal
        idleUntil(() -> service.getTermManager().getSelectedTermState() == ConnectionState.LOGIN);
        LiveTelecastReq invite = new LiveTelecastReq();
        invite.setOper(LiveTelecastReq.OPER_START_LIVE_TELECAST);
        invite.setPhone(PHONE);
        invite.setUid(OTHER_UID);
        LiveTelecastRsp sent = (LiveTelecastRsp) other.request(invite);
        assertEquals(0, sent.getResult());
        assertEquals("Stand-in driver", sent.getNick());

        Dialog prompt = awaitPrompt();
        assertEquals("Fleet office", ((TextView) prompt.findViewById(R.id.tv_dialog_invite_username)).getText().toString());
        // meanwhile this phone answers a third phone's invitation as busy
        try (PeerPhone third = new PeerPhone(MetaUtil.getAppMetaDataInt(RuntimeEnvironment.getApplication(),
                "UDP_PORT"), "15100000000", "crew777")) {
            assertEquals(LiveTelecastRetCode.USER_BUSY, ((LiveTelecastRsp) third.request(invite)).getResult());
        }
        prompt.findViewById(R.id.btn_dialog_invite_submit).performClick();
        ServerLiveTelecastResultNotifyReq answer = other.push(ServerLiveTelecastResultNotifyReq.class);
        assertEquals(0, answer.getResult());
        assertEquals(PHONE, answer.getUserName());
        Intent watch = StandinLogin.nextStarted();
        assertEquals(WatchLiveTelecastActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("Fleet office", watch.getStringExtra("nickName"));
        assertEquals(OTHER, watch.getStringExtra("userName"));
        assertEquals(LiveTelecast.State.WATCHING_LIVE_TELECAST, LiveTelecast.getInstance().getCurrentState());
        assertEquals(OTHER_UID, service.getP2PClient().getUid()); // the watch screen shows the inviter's terminal
    }

    @Test
    public void invitationIsRefusedWhileTheInvitationSwitchIsOff() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.switch_setting_live).performClick(); // off
        idleUntil(() -> info.getString(R.string.shield_live_telecast_hint).equals(ShadowToast.getTextOfLatestToast()));
        LiveTelecastReq invite = new LiveTelecastReq();
        invite.setOper(LiveTelecastReq.OPER_START_LIVE_TELECAST);
        invite.setPhone(PHONE);
        invite.setUid(OTHER_UID);
        assertEquals(LiveTelecastRetCode.USER_REJECT, ((LiveTelecastRsp) other.request(invite)).getResult());
    }

    @Test
    public void joinRequestAcceptedOpensTheLiveScreenUntilCancelledWhichCutsTheViewerOff() throws Exception {
        int viewer = watchAsTheOtherPhone();
        LiveTelecastActivity screen = liveScreen();
        screen.findViewById(R.id.btn_livecast_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(screen::isFinishing);
        idleUntil(() -> LiveTelecast.getInstance().getCurrentState() == LiveTelecast.State.IDLE);
        idleUntil(() -> IOTCAPIs.IOTC_Session_Check(viewer, new St_SInfo()) < 0); // the terminal closed it
    }

    @Test
    public void viewerLeavingEndsTheLiveTelecast() throws Exception {
        int viewer = watchAsTheOtherPhone();
        LiveTelecastActivity screen = liveScreen();
        IOTCAPIs.IOTC_Session_Close(viewer);
        idleUntil(screen::isFinishing); // the terminal told this phone
        assertEquals(LiveTelecast.State.IDLE, LiveTelecast.getInstance().getCurrentState());
    }

    /** This phone on its terminal accepts the other phone's join request: the live screen that opens. */
    private LiveTelecastActivity liveScreen() throws Exception {
        service.loginToTerminal();
        idleUntil(() -> service.getTermManager().getSelectedTermState() == ConnectionState.LOGIN);
        JoinLiveTelecastReq join = new JoinLiveTelecastReq();
        join.setPhone(PHONE);
        JoinLiveTelecastRsp asked = (JoinLiveTelecastRsp) other.request(join);
        assertEquals(0, asked.getResult());
        assertEquals("Stand-in driver", asked.getNick());

        Dialog prompt = awaitPrompt();
        assertEquals("Fleet office", ((TextView) prompt.findViewById(R.id.tv_dialog_invite_username)).getText().toString());
        prompt.findViewById(R.id.btn_dialog_invite_submit).performClick();
        ServerLiveTelecastReq invitation = other.push(ServerLiveTelecastReq.class);
        assertEquals(PHONE, invitation.getPhone());
        assertEquals(UID, invitation.getUid());
        other.answer(invitation, new ServerLiveTelecastRsp()); // taken
        // a real viewer sends its result once it is on the terminal, while the app waits for it
        idleUntil(StandinLogin::awaitingTheViewersResult);
        LiveTelecastResultNotifyReq watching = new LiveTelecastResultNotifyReq();
        watching.setResult((byte) 0);
        assertEquals(0, ((LiveTelecastResultNotifyRsp) other.request(watching)).getResult());

        Intent live = StandinLogin.nextStarted();
        assertEquals(LiveTelecastActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(LiveTelecast.State.IN_LIVE_TELECAST, LiveTelecast.getInstance().getCurrentState());
        LiveTelecastActivity screen = Robolectric.buildActivity(LiveTelecastActivity.class, live).setup().get();
        assertEquals("Fleet office", ((TextView) screen.findViewById(R.id.tv_livecast_user)).getText().toString());
        return screen;
    }

    /** The other phone on this phone's terminal as a viewer, through the IOTC SDK as its app does: its session. */
    private static int watchAsTheOtherPhone() {
        int session = IOTCAPIs.IOTC_Connect_ByUID(UID);
        int av = AVAPIs.avClientStart(session, "admin", "", 10, new int[1], 0);
        P2PPhoneLoginReq login = new P2PPhoneLoginReq();
        login.setUserName(OTHER);
        login.setBindFlag((byte) 0);
        byte[] data = MessageCodec.encodeP2PMessage(login);
        AVAPIs.avSendIOCtrl(av, (int) MessageCodec.getP2PMessageId(P2PPhoneLoginReq.class), data, data.length);
        assertTrue(AVAPIs.avRecvIOCtrl(av, new int[1], new byte[1024], 1024, 5000) >= 0); // logged in
        return session;
    }

    private static Dialog awaitPrompt() throws InterruptedException {
        Dialog[] prompt = new Dialog[1];
        idleUntil(() -> (prompt[0] = ShadowDialog.getLatestDialog()) != null && prompt[0].isShowing()
                && prompt[0].findViewById(R.id.btn_dialog_invite_submit) != null);
        return prompt[0];
    }

    private static int position(List<TermInfo> terminals) {
        for (int i = 0; i < terminals.size(); i++) {
            if (UID.equals(terminals.get(i).getUid())) {
                return i;
            }
        }
        return -1;
    }
}
