package com.rendalin.lingtong.ui.activity;

import static com.rendalin.lingtong.ui.StandinLogin.idleUntil;
import static com.rendalin.lingtong.ui.StandinLogin.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.StandinLogin;
import com.rendalin.lingtong.ui.fragment.ConnectFragment;
import com.rendalin.lingtong.ui.fragment.DriveEventFragment;
import com.rendalin.lingtong.ui.fragment.PhotoAlbumFragment;
import com.rendalin.lingtong.ui.fragment.PhotoFragment;
import com.rendalin.lingtong.ui.fragment.ShortVideoFragment;
import com.rendalin.lingtong.ui.fragment.SnapPhotoFragment;
import com.rendalin.lingtong.ui.fragment.SnapVideoFragment;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshListView;
import com.rendalin.lingtong.ui.view.HorizontalListView;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.view.SwitchView;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.NightVisionStatus;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.termdata.TermDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;
import standin.terminal.StandInTerminal;

/**
 * The terminal screens under the real App, against the stand-in cloud and terminal: the account owns box STANDIN0001
 * (asleep; stubs/resources/standin/cloud.json), which the phone reaches on its LAN.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails decoded as on a phone, as AppStart runs the app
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
        // each test is a new start of the app, with no screen up yet (the Service outlives a test)
        ReflectionHelpers.setField(service.getRunningStateManager(), "isForeground", false);
        idleUntil(() -> index() >= 0);
    }

    @After
    public void logOut() throws InterruptedException {
        StandinLogin.leaveWifi();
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
        View connect = fragment(main.get(), ConnectFragment.class);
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
        shadowOf(main.get().getApplication()).clearNextStartedActivities(); // the notification settings it offers

        connect.findViewById(R.id.network_connect).performClick(); // asleep: the app offers to wake it
        AlertDialog wake = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        wake.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent live = nextStarted();
        assertEquals(ConnectTermActivity.class.getName(), live.getComponent().getClassName());
        ConnectTermActivity view = Robolectric.buildActivity(ConnectTermActivity.class, live).setup().get();
        idleUntil(() -> service.getP2PClient() != null && service.getP2PClient().isMediaThreadAlive());
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(view.isFinishing()); // the back key asks before it disconnects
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
    public void nightVisionSwitchSetsTheBoxNightVisionAndShowsItOnReopening() throws Exception {
        ConnectTermActivity live = connected();
        for (int[] state : new int[][]{{NightVisionStatus.NIGHT_ON_DIGIT, R.string.night_vision_open},
                {NightVisionStatus.NIGHT_OFF_DIGIT, R.string.night_vision_closed}}) {
            live.findViewById(R.id.setting).performClick();
            SettingByTerminalActivity settings = Robolectric.buildActivity(SettingByTerminalActivity.class,
                    nextStarted()).setup().get();
            TextView name = settings.findViewById(R.id.tv_terminal_nickname);
            idleUntil(() -> "MPLANET_0001".contentEquals(name.getText())); // the parameters are in
            SwitchView nightVision = settings.findViewById(R.id.switch_setting_night_vision);
            assertEquals(state[0] == NightVisionStatus.NIGHT_OFF_DIGIT, nightVision.getSwitchStatus());
            nightVision.performClick();
            // the screen confirms a second after the box answers
            idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return settings.getString(state[1]).equals(ShadowToast.getTextOfLatestToast());
            });
            assertEquals(state[0], service.getTermParam().getNightVisonStatus());
        }
    }

    @Test
    public void photoSnappedOnTheLiveViewIsListedAndInTheAlbum() throws Exception {
        ConnectTermActivity live = connected();
        live.findViewById(R.id.take_photo).performClick();
        live.findViewById(R.id.button_take_photo).performClick();
        idleUntil(() -> live.getString(R.string.snap_success).equals(ShadowToast.getTextOfLatestToast()));
        // the box announces the photo, which comes to the phone
        idleUntil(() -> TermDataManager.getInstance().getSnapPhotoList().stream()
                .anyMatch(snap -> snap.getSnapState() == SnapData.SnapState.EXIST_ON_LOCAL));
        live.findViewById(R.id.snap_photo).performClick();
        Intent open = nextStarted();
        assertEquals(SnapShotActivity.class.getName(), open.getComponent().getClassName());
        SnapShotActivity snaps = Robolectric.buildActivity(SnapShotActivity.class, open).setup().get();
        assertEquals(1, listed(fragment(snaps, SnapPhotoFragment.class)));

        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        main.findViewById(R.id.main_view_photo).performClick();
        assertEquals(1, listed(fragment(main, PhotoFragment.class)));
    }

    @Test
    public void wifiButtonConnectsToTheBoxWhoseHotspotThePhoneJoinedAfterARemoteSession() throws Exception {
        ConnectTermActivity remote = connected();
        remote.findViewById(R.id.main_top_menu_view_operation).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(remote::isFinishing);
        ConnectTermActivity live = connectedOverWifi();
        assertEquals(live.getString(R.string.wifi_connect),
                ((TextView) live.findViewById(R.id.connect_type)).getText().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.drive_video).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.drive_event).getVisibility());
        assertTrue(service.getP2PClient().isInLan());

        live.finish();
        StandinLogin.leaveWifi();
        View connect = fragment((MainViewActivity) AppManager.getAppManager().findActivity(MainViewActivity.class),
                ConnectFragment.class);
        idleUntil(connect.findViewById(R.id.network_connect)::isEnabled);
        assertFalse(connect.findViewById(R.id.wifi_connect).isEnabled());
    }

    @Test
    public void clipIsCountedDownComesToThePhoneAndIsShared() throws Exception {
        ConnectTermActivity live = connected();
        live.findViewById(R.id.take_video).performClick();
        live.findViewById(R.id.button_take_video).performClick();
        idleUntil(() -> !live.findViewById(R.id.button_take_video).isEnabled()); // the countdown runs
        idleUntil(() -> TermDataManager.getInstance().getSnapVideoList().stream()
                .anyMatch(snap -> snap.getSnapState() == SnapData.SnapState.EXIST_ON_LOCAL));

        live.findViewById(R.id.snap_photo).performClick();
        SnapShotActivity snaps = Robolectric.buildActivity(SnapShotActivity.class, nextStarted()).setup().get();
        ListView clips = fragment(snaps, SnapVideoFragment.class).findViewById(R.id.main_listview);
        idleUntil(() -> clips.getAdapter() != null && clips.getAdapter().getCount() == 1);
        clips.getAdapter().getView(0, null, clips).findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(); // the link to the uploaded clip goes to the chosen app
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        SnapData clip = TermDataManager.getInstance().getSnapVideoList().get(0);
        try (InputStream shared = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(clip.getFilePath()).toPath()), shared.readAllBytes());
        }
    }

    @Test
    public void recordingsTrackIsOnTheMapAndPlays() throws Exception {
        RecorderByCarActivity recordings = recordingsOverWifi().get();
        ListView rows = rows(recordings);
        // every row on screen, the last too, gets its thumbnail and its address from the recording's track
        String noAddress = recordings.getString(R.string.parse_address_error);
        idleUntil(() -> rows.getChildCount() == 2 && !noAddress.contentEquals(
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_location)).getText())
                && ((ImageView) rows.getChildAt(1).findViewById(R.id.img_photo)).getDrawable() != null);
        recordings.findViewById(R.id.model).performClick(); // to the map
        Object mapFragment = ReflectionHelpers.getField(recordings, "mapFragment");
        BaiduMap map = ReflectionHelpers.getField(mapFragment, "mBaiduMap");
        List<Overlay> overlays = ReflectionHelpers.getField(map, "overlays");
        // both tracks start where the box stands: a line for each, one marker for the two
        idleUntil(() -> overlays.stream().filter(overlay -> overlay instanceof Polyline).count() >= 2
                && ((List<?>) ReflectionHelpers.getField(mapFragment, "markerGeoList")).size() == 2);
        Marker marker = (Marker) overlays.stream().filter(overlay -> overlay instanceof Marker).reduce((a, b) -> b)
                .get(); // the last drawn
        ((BaiduMap.OnMarkerClickListener) ReflectionHelpers.getField(map, "onMarkerClickListener"))
                .onMarkerClick(marker);
        View window = ReflectionHelpers.getField(map, "infoWindowView");
        HorizontalListView choice = window.findViewById(R.id.select_horizontal_listview);
        assertEquals(2, choice.getAdapter().getCount());
        choice.performItemClick(null, 0, 0);

        Intent play = nextStarted();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("FILE_PATH").matches("http://127\\.0\\.0\\.1:8080/.*\\.mov"));
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, play).setup().get();
        idleUntil(playback::isFinishing); // the stand-in's clip has no length: it buffers, plays and ends
    }

    @Test
    public void recordingIsDownloadedPlayedAndDeletedFromItsRow() throws Exception {
        ActivityController<RecorderByCarActivity> screen = recordingsOverWifi();
        ListView rows = rows(screen.get());
        List<RecordData> day = ReflectionHelpers.getField(rows.getAdapter(), "mDataList");
        int recording = day.get(0).isEvent() ? 1 : 0; // the day's list mixes in its event
        rows.getAdapter().getView(recording, null, rows).findViewById(R.id.img_delete_download).performClick();
        idleUntil(() -> day.get(recording).isExistOnLocal());
        File card = ReflectionHelpers.getField(TermDataManager.getInstance(), "rootDir");
        for (String file : new String[]{"videos/20250101-080000.mov", "thumbnail/20250101-080000.jpg",
                "gps/20250101-080000.xml"}) {
            idleUntil(new File(card, file)::exists); // the thumbnail and track come from the list's own loader
        }

        rows.getAdapter().getView(recording, null, rows).findViewById(R.id.img_photo).performClick();
        PlaybackActivity playback = Robolectric.buildActivity(PlaybackActivity.class, nextStarted()).setup().get();
        idleUntil(playback::isFinishing);
        screen.pause().resume(); // back on the list

        rows.getAdapter().getView(recording, null, rows).findViewById(R.id.img_delete_capture).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && screen.get().getString(
                R.string.ensure_delete).contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows.getAdapter().getCount() == 1 && !box.files.containsKey("/videos/20250101-080000.mov"));
    }

    @Test
    public void eventDownloadedIsDeletedFromTheAlbumsEventsPage() throws Exception {
        ListView rows = rows(recordingsOverWifi().get());
        List<RecordData> day = ReflectionHelpers.getField(rows.getAdapter(), "mDataList");
        int event = day.get(0).isEvent() ? 0 : 1;
        rows.getAdapter().getView(event, null, rows).findViewById(R.id.img_delete_download).performClick();
        idleUntil(() -> day.get(event).isExistOnLocal());
        File file = new File((File) ReflectionHelpers.getField(TermDataManager.getInstance(), "rootDir"),
                "event/20250101-081500.mov");
        assertTrue(file.exists());

        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        main.findViewById(R.id.main_view_photo).performClick();
        View album = fragment(main, PhotoAlbumFragment.class);
        album.findViewById(R.id.photo_album_event).performClick();
        ListView events = fragment(main, DriveEventFragment.class).findViewById(R.id.main_listview);
        idleUntil(() -> events.getAdapter().getCount() == 1);
        events.getAdapter().getView(0, null, events).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> events.getAdapter().getCount() == 0);
        idleUntil(() -> !file.exists());
    }

    @Test
    public void albumClipsGetTheirOwnPlacesAndAreDeletedByRow() throws Exception {
        service.getTermManager().selectTerminal(index()); // the clips of the box's folder
        File dir = ReflectionHelpers.getField(TermDataManager.getInstance(), "snapVideosDir");
        String[][] clips = {{"20250101-080000-116.409817-39.915244.mov", "北京市"},
                {"20250102-080000-121.501076-31.243671.mov", "上海市"}, {"20250103-080000-120.161229-30.246690.mov", "浙江省"}};
        for (String[] clip : clips) {
            assertTrue(new File(dir, clip[0]).createNewFile());
        }
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        main.findViewById(R.id.main_view_photo).performClick();
        fragment(main, PhotoAlbumFragment.class).findViewById(R.id.photo_album_short_video).performClick();
        ShortVideoFragment videos = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "photoAblumFragment"),
                "shortVideoFragment");
        ListView rows = videos.getView().findViewById(R.id.main_listview);
        // each clip is named after the place it was taken, once the loads have settled
        idleUntil(() -> ReflectionHelpers.getField(videos, "loadData") == null && rows.getAdapter().getCount() == 3
                && shown(rows).stream().noneMatch(row -> row.getSnapData().getLocation().isEmpty()));
        for (ExpandSnapData row : shown(rows)) {
            String name = new File(row.getSnapData().getFilePath()).getName();
            for (String[] clip : clips) {
                if (clip[0].equals(name)) {
                    assertTrue(row.getSnapData().getLocation().startsWith(clip[1]));
                }
            }
        }

        // two rows checked, the row above them deleted alone, then the checked ones together
        List<String> checked = new ArrayList<>();
        for (int i = 1; i < 3; i++) {
            rows.getAdapter().getView(i, null, rows).findViewById(R.id.main_checkbox).performClick();
            checked.add(shown(rows).get(i).getSnapData().getFilePath());
        }
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows.getAdapter().getCount() == 2);
        FragmentTransEvent delete = new FragmentTransEvent();
        delete.setTransEvent(FragmentTransEvent.TransEvent.DELETE);
        videos.transferEvent(delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> checked.stream().noneMatch(path -> new File(path).exists()));
        idleUntil(() -> rows.getAdapter().getCount() == 0);
    }

    private static List<ExpandSnapData> shown(ListView rows) {
        return ReflectionHelpers.getField(rows.getAdapter(), "mDataList");
    }

    /**
     * The live view of the box over its hotspot: the phone joins it (MPLANET_0001 in cloud.json) while the main
     * screen is up, the app's Wi-Fi search finds the box, and the connect tab's Wi-Fi button connects.
     */
    static ConnectTermActivity connectedOverWifi() throws Exception {
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        StandinLogin.joinWifi("MPLANET_0001");
        // found on the hotspot, then known as the account's own
        idleUntil(() -> Service.getInstance().getTermList().get(0).isWifi()
                && Service.getInstance().getTermList().get(0).getBindState() == TermInfo.BindState.BIND_BY_YOU);
        main.findViewById(R.id.main_view_connect).performClick();
        View wifi = fragment(main, ConnectFragment.class).findViewById(R.id.wifi_connect);
        idleUntil(wifi::isEnabled);
        shadowOf(main.getApplication()).clearNextStartedActivities(); // the notification settings it offers
        wifi.performClick();
        Intent live = nextStarted();
        assertEquals(ConnectTermActivity.class.getName(), live.getComponent().getClassName());
        return Robolectric.buildActivity(ConnectTermActivity.class, live).setup().get();
    }

    /** 行车视频 opened from the live view over the hotspot, once it lists the day's recording and event. */
    private static ActivityController<RecorderByCarActivity> recordingsOverWifi() throws Exception {
        connectedOverWifi().findViewById(R.id.drive_video).performClick();
        ActivityController<RecorderByCarActivity> screen = Robolectric.buildActivity(RecorderByCarActivity.class,
                nextStarted()).setup();
        ListView rows = rows(screen.get());
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        return screen;
    }

    private static ListView rows(RecorderByCarActivity recordings) {
        return ((PullToRefreshListView) recordings.findViewById(R.id.list_video_record)).getRefreshableView();
    }

    /** The view of the activity's fragment of that class, at any depth. */
    static View fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        List<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) {
                return fragments.get(i).getView();
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The days of snapshots a snapshot list shows, once it has loaded. */
    private static int listed(View list) throws InterruptedException {
        ListView rows = list.findViewById(R.id.main_listview);
        idleUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals(View.GONE, list.findViewById(R.id.no_file).getVisibility());
        return rows.getAdapter().getCount();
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
