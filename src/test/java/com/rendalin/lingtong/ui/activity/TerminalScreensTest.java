package com.rendalin.lingtong.ui.activity;

import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static com.rendalin.lingtong.ui.StandinLogin.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.StandinLogin;
import com.rendalin.lingtong.ui.fragment.ConnectFragment;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshListView;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandinServer;
import standin.terminal.StandInTerminal;

/**
 * The terminal screens under the real App, against the stand-in cloud and terminal: the account owns box STANDIN0001
 * (asleep; stubs/resources/standin/cloud.json), which the phone reaches on its LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalScreensTest {
    private static final String SN = "STANDIN0001";

    private StandinServer server;
    private StandInTerminal terminal;
    private StandInTerminal.Device box;
    private Service service;

    @Before
    public void logIn() throws Exception {
        server = StandinLogin.startServer();
        terminal = StandInTerminal.start();
        box = terminal.device("STANDINUID0000000001");
        StandinLogin.logIn();
        service = Service.getInstance();
        service.afterSucceedBind(); // the first list went out before the configuration came
        idleUntil(() -> index() >= 0);
    }

    @After
    public void logOut() {
        AppManager.finishAllActivity();
        service.disconnTerminal();
        service.logoutServer();
        terminal.stop();
        server.stop();
    }

    @Test
    public void boxIsPickedWokenAndShowsItsLiveView() throws Exception {
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        main.get().findViewById(R.id.main_view_connect).performClick();
        View connect = main.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ConnectFragment).findFirst().get().getView();
        connect.findViewById(R.id.main_top_menu_text_operation).performClick();
        Intent pick = nextStarted();
        assertEquals(TermListActivity.class.getName(), pick.getComponent().getClassName());
        main.pause();
        ActivityController<TermListActivity> list = Robolectric.buildActivity(TermListActivity.class, pick).setup();
        ListView rows = list.get().findViewById(R.id.main_listview);
        rows.getAdapter().getView(index(), null, rows).findViewById(R.id.main_listview_item_layout).performClick();
        assertTrue(list.get().isFinishing());
        assertEquals(SN, service.getTermManager().getSelectedTerminal().getUserName());
        list.pause();
        main.resume();
        list.stop().destroy();

        connect.findViewById(R.id.network_connect).performClick(); // asleep: wake it first?
        AlertDialog wake = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        wake.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent live = nextStarted();
        assertEquals(ConnectTermActivity.class.getName(), live.getComponent().getClassName());
        Robolectric.buildActivity(ConnectTermActivity.class, live).setup();
        idleUntil(() -> service.getP2PClient() != null && service.getP2PClient().isMediaThreadAlive());
    }

    @Test
    public void settingsShowTheBoxParametersAndRenameIt() throws Exception {
        ConnectTermActivity live = connected();
        live.findViewById(R.id.setting).performClick();
        Intent open = nextStarted();
        assertEquals(SettingByTerminalActivity.class.getName(), open.getComponent().getClassName());
        SettingByTerminalActivity settings = Robolectric.buildActivity(SettingByTerminalActivity.class, open).setup()
                .get();
        TextView name = settings.findViewById(R.id.tv_terminal_nickname);
        idleUntil(() -> "MPLANET_0001".contentEquals(name.getText()));
        assertEquals("1" + settings.getString(R.string.minute),
                ((TextView) settings.findViewById(R.id.tv_terminal_duration)).getText().toString());

        settings.findViewById(R.id.ly_terminal_nickname).performClick();
        UpdateByTerminalNickNameActivity rename = Robolectric.buildActivity(UpdateByTerminalNickNameActivity.class,
                nextStarted()).setup().get();
        EditText field = rename.findViewById(R.id.et_nickname);
        assertEquals("MPLANET_0001", field.getText().toString());
        field.setText("Loader 7");
        rename.findViewById(R.id.complete).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("Loader 7", box.params.getSsid());
        SettingByTerminalActivity again = Robolectric.buildActivity(SettingByTerminalActivity.class).setup().get();
        TextView newName = again.findViewById(R.id.tv_terminal_nickname);
        idleUntil(() -> "Loader 7".contentEquals(newName.getText()));
    }

    @Test
    public void snapshotTakenOnTheLiveViewIsListedAndInTheAlbum() throws Exception {
        ConnectTermActivity live = connected();
        // TODO
    }

    @Test
    public void recordingsOfTheBoxAreListed() throws Exception {
        ConnectTermActivity live = connected();
        live.findViewById(R.id.drive_video).performClick();
        Intent open = nextStarted();
        assertEquals(RecorderByCarActivity.class.getName(), open.getComponent().getClassName());
        RecorderByCarActivity recordings = Robolectric.buildActivity(RecorderByCarActivity.class, open).setup().get();
        ListView rows = ((PullToRefreshListView) recordings.findViewById(R.id.list_video_record)).getRefreshableView();
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }

    /** The index of the box in the app's list, or -1 while it is not there. */
    private int index() {
        for (int i = 0; i < service.getTermList().size(); i++) {
            if (SN.equals(service.getTermList().get(i).getUserName())) {
                return i;
            }
        }
        return -1;
    }

    /** The live view of the box, connected as the connect tab does it. */
    private ConnectTermActivity connected() throws Exception {
        service.selectTerminal(index());
        service.loginToTerminalSyncState();
        idleUntil(() -> service.getTermManager().getSelectedTermState() == ConnectionState.LOGIN);
        ConnectTermActivity live = Robolectric.buildActivity(ConnectTermActivity.class).setup().get();
        shadowOf(live.getApplication()).clearNextStartedActivities();
        return live;
    }
}
