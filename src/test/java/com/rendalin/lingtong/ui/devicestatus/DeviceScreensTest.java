package com.rendalin.lingtong.ui.devicestatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.fenlezo.zhihuihezi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rendalin.lingtong.ui.activity.AddShareAccountStep2Activity;
import com.rendalin.lingtong.ui.activity.ChooseTimeActivity;
import com.rendalin.lingtong.ui.activity.BoundByScanActivity;
import com.rendalin.lingtong.ui.activity.CaptureActivity;
import com.rendalin.lingtong.ui.activity.DeviceBaseInfoActivity;
import com.rendalin.lingtong.ui.activity.DeviceHistoryLocationActivity2;
import com.rendalin.lingtong.ui.activity.DeviceLocationActivity;
import com.rendalin.lingtong.ui.activity.DeviceShareHistoryActivity;
import com.rendalin.lingtong.ui.activity.DevicesShareActivity;
import com.rendalin.lingtong.ui.activity.EditRailActivity;
import com.rendalin.lingtong.ui.activity.RailSettingActivity;
import com.rendalin.lingtong.ui.activity.SearchLocationActivity;
import com.rendalin.lingtong.ui.calendar.CalendarActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.SelectCalendarAdapter;
import com.rendalin.lingtong.ui.devicestatus.entity.ChooseImage;
import com.rendalin.lingtong.ui.devicestatus.fragment.DeviceListFragment;
import com.rendalin.lingtong.ui.devicestatus.fragment.MplanetFragment;
import com.rendalin.lingtong.ui.devicestatus.ui.AddDeviceActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.AddDeviceSuccessActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.FleetsActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.MaintenanceRecordActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.SelectActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.SelectCalendarActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.SelectMakeActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.SelectPhotoActivity;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.entity.GetMachineTypeModel;
import com.rendalin.lingtong.ui.fragment.LocationFragment;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.view.ChooseDateView;
import com.rendalin.lingtong.ui.view.SideslipListView;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.MetaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.server.DeviceJobs;
import standin.server.StandinServer;

/**
 * The device screens under the real App, logged in to the stand-in cloud server as the seeded account (machine 1 with
 * box STANDIN0001, machine 2 without a box, machine 3 shared by another account).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the maintenance photo is decoded as on a phone
public class DeviceScreensTest {
    private static final int TIMEOUT = 15;
    private static final String BOX = "STANDINBOX0000000002";

    private final Application application = RuntimeEnvironment.getApplication();
    private StandinServer server;
    private Service service;

    @Before
    public void logIn() throws Exception {
        server = StandinServer.start(MetaUtil.getAppMetaDataInt(application, "UDP_PORT"),
                MetaUtil.getAppMetaDataInt(application, "TCP_PORT"), Integer.getInteger("standin.http.port", 13280));
        service = Service.getInstance(); // App.init started it
        service.loginToServer("13800000000", "abc123");
        idleUntil(() -> service.getUserIdentity() == UserIdentity.ONLINE);
        CompletableFuture.supplyAsync(() -> service.getConfigurationManager().getConfiguartion())
                .get(TIMEOUT, TimeUnit.SECONDS);
        idleUntil(() -> term("1") != null);
    }

    @After
    public void logOut() {
        service.logoutServer();
        idleUntil(() -> service.getUserIdentity() == UserIdentity.UNKNOWN); // the logout is done on another thread
        server.stop();
    }

    @Test
    public void deviceListIsSearchedFilteredOpenedAndMapped() {
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MplanetFragment mplanet = (MplanetFragment) ((FragmentPagerAdapter) ((ViewPager) main
                .findViewById(R.id.main_gridview)).getAdapter()).getItem(0);
        DeviceListFragment list = mplanet.getDeviceListFragment();
        assertEquals(3, list.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.mplanet_search_content)).setText("0003"); // serial or box of machine 3
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.mplanet_search_content)).setText("");
        list.filtrateDevices(Arrays.asList(main.getString(R.string.wajueji), main.getString(R.string.exist_rail)));
        assertEquals(1, list.getAdapter().getCount());

        ListView rows = main.findViewById(R.id.listview_device_list);
        rows.performItemClick(null, 0, 0);
        Intent detail = started(DeviceBaseInfoActivity.class);
        assertEquals("1", detail.getStringExtra("car_id"));
        assertEquals("1", service.getTermManager().getSelectedTerminal().getCar_id());

        ((RadioButton) main.findViewById(R.id.mplanet_model_distribute)).setChecked(true);
        BaiduMap map = ReflectionHelpers.getField(ReflectionHelpers.getField(mplanet, "deviceDistributeFragment"),
                "mBaiduMap");
        assertEquals(2, overlays(map).size()); // machine 2 has no box, so no position
    }

    @Test
    public void machineIsAddedAndBoundByItsScannedCode() throws Exception {
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        idleUntil(() -> ReflectionHelpers.getField(add, "listTemp") != null);
        ((TextView) add.findViewById(R.id.tv_type5)).setText("京A12345");
        ReflectionHelpers.callInstanceMethod(add, "onActivityResult", ClassParameter.from(int.class, 10023),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, new Intent().putExtra("name", "一队").putExtra("id", "11")));
        add.findViewById(R.id.tv_clean).performClick(); // the fleet goes with the rest of the form
        assertEquals("", ReflectionHelpers.getField(add, "fleet_id"));
        ReflectionHelpers.setField(add, "listTemp", null); // a tap before the type list has come
        add.findViewById(R.id.rl_type1).performClick();
        Intent toType = started(SelectActivity.class);
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, toType).setup().get();
        ((ListView) select.findViewById(R.id.list_tpye1)).performItemClick(null, 0, 0); // 挖掘机
        idleUntil(() -> ReflectionHelpers.getField(select, "list_tpye2") != null);
        ((ListView) ReflectionHelpers.getField(select, "list_tpye2")).performItemClick(null, 1, 1); // 履带式
        shadowOf(add).receiveResult(toType, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("挖掘机  履带式", ((TextView) add.findViewById(R.id.tv_type1)).getText().toString());
        pick(add, R.id.rl_type2, "三一");
        pick(add, R.id.rl_type3, "SY215C");
        ((TextView) add.findViewById(R.id.tv_type4)).setText("SN-0200");
        add.findViewById(R.id.tv_sure).performClick();

        Intent success = started(AddDeviceSuccessActivity.class);
        String carId = success.getStringExtra("id");
        assertEquals("SN-0200", term(carId).getSerial());
        Robolectric.buildActivity(AddDeviceSuccessActivity.class, success).setup().get().findViewById(R.id.rl_scan)
                .performClick();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started(CaptureActivity.class))
                .setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);
        capture.onPreviewFrame(preview(BOX, 320, 240), camera);
        Intent scanned = started(BoundByScanActivity.class);
        assertEquals(BOX, scanned.getStringExtra("Code"));
        BoundByScanActivity bind = Robolectric.buildActivity(BoundByScanActivity.class, scanned).setup().get();
        bind.findViewById(R.id.btn_scan_bound).performClick();
        idleUntil(bind::isFinishing);
        assertEquals(BOX, term(carId).getSn());
    }

    @Test
    public void unknownBoxIsRefusedAndTheScanScreenStays() {
        BoundByScanActivity bind = Robolectric.buildActivity(BoundByScanActivity.class, new Intent()
                .putExtra("Code", "STANDINBOX0000000099").putExtra("car_id", "2")).setup().get();
        bind.findViewById(R.id.btn_scan_bound).performClick();
        idleUntil(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void machineIsSharedAndTheShareCancelledFromItsScreens() throws Exception {
        service.getTermManager().setSelectedTerminal(term("1"));
        AddShareAccountStep2Activity step2 = Robolectric.buildActivity(AddShareAccountStep2Activity.class,
                new Intent().putExtra("account", "13900000000")).setup().get();
        TextView nickname = ReflectionHelpers.getField(step2, "nickname");
        idleUntil(() -> "Fleet office".equals(nickname.getText().toString()));
        step2.findViewById(R.id.add_new_share_account).performClick();
        DevicesShareActivity shares = Robolectric.buildActivity(DevicesShareActivity.class,
                started(DevicesShareActivity.class)).setup().get();
        ListView shareList = shares.findViewById(R.id.device_share_list);
        idleUntil(() -> shareList.getAdapter() != null);
        TextView state = shareList.getAdapter().getView(0, null, shareList).findViewById(R.id.state);
        assertEquals(shares.getString(R.string.share_wait), state.getText().toString());

        // a swipe to the left on the row brings in its 取消共享 button
        idleUntil(() -> shareList.getChildCount() > 0);
        int y = shareList.getChildAt(0).getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_UP, 100}}) {
            shareList.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], touch[1], y, 0));
        }
        assertTrue(((SideslipListView) shareList).isDeleteShow());
        shareList.getChildAt(0).findViewById(R.id.share_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shares.getString(R.string.share_cancel).contentEquals(((TextView) shareList.getAdapter()
                .getView(0, null, shareList).findViewById(R.id.state)).getText()));

        shares.findViewById(R.id.device_share_history_title).performClick();
        DeviceShareHistoryActivity history = Robolectric.buildActivity(DeviceShareHistoryActivity.class,
                started(DeviceShareHistoryActivity.class)).setup().get();
        ListView accounts = history.findViewById(R.id.listview);
        idleUntil(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1);
    }

    @Test
    public void businessAccountIsOfferedItsFleets() throws Exception {
        service.logoutServer();
        idleUntil(() -> service.getUserIdentity() == UserIdentity.UNKNOWN);
        service.loginToServer("13900000000", "fleet888"); // the business account of cloud.json
        idleUntil(() -> service.getUserIdentity() == UserIdentity.ONLINE);
        FleetsActivity fleets = Robolectric.buildActivity(FleetsActivity.class).setup().get();
        ListView list = fleets.findViewById(R.id.list_tpye1);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // two fleets and 未分组
    }

    @Test
    public void positionRailAndTrackAreDrawnForTheChosenDays() throws Exception {
        service.getTermManager().setSelectedTerminal(term("1"));
        DeviceLocationActivity location = Robolectric.buildActivity(DeviceLocationActivity.class, new Intent()
                .putExtra("car_id", "1").putExtra("lat", 39.9087).putExtra("lon", 116.3975).putExtra("withrail", true))
                .setup().get();
        BaiduMap locationMap = ReflectionHelpers.getField(location, "mBaiduMap");
        idleUntil(() -> ReflectionHelpers.getField(location, "overlay") != null); // the rail's circle
        assertEquals(14, (int) locationMap.getMapStatus().zoom); // a 3 km rail fills the map

        DeviceHistoryLocationActivity2 track = Robolectric.buildActivity(DeviceHistoryLocationActivity2.class,
                new Intent().putExtra("car_id", "1")).setup().get();
        idleUntil(() -> ReflectionHelpers.getField(track, "polyline") != null);
        assertEquals(5, ((Polyline) ReflectionHelpers.getField(track, "polyline")).getPoints().size()); // today

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        calendar.selected(day(LocalDate.now().minusDays(1)), day(LocalDate.now())); // as the calendar's taps do
        idleUntil(() -> calendar.findViewById(R.id.textview_save).isEnabled()); // the range has a track
        calendar.findViewById(R.id.textview_save).performClick();
        ReflectionHelpers.callInstanceMethod(track, "onActivityResult", ClassParameter.from(int.class, 10010),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, shadowOf(calendar).getResultIntent()));
        idleUntil(() -> ((Polyline) ReflectionHelpers.getField(track, "polyline")).getPoints().size() == 10);
        CalendarActivity oneDay = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        oneDay.selected(day(LocalDate.now()), day(LocalDate.now())); // a single day: today has a track
        idleUntil(() -> oneDay.findViewById(R.id.textview_save).isEnabled());
    }

    @Test
    public void railIsPlacedFromASearchAndSaved() throws Exception {
        service.getTermManager().setSelectedTerminal(term("1"));
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, new Intent()
                .putExtra("city", "北京市").putExtra("content", "天安门")).setup().get();
        search.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) search.findViewById(R.id.search_list)).performItemClick(null, 0, 0);
        LatLng place = (LatLng) shadowOf(search).getResultIntent().getExtras().get("latlng");
        assertEquals(39.915244, place.latitude, 1e-9);

        EditRailActivity edit = Robolectric.buildActivity(EditRailActivity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(edit, "onActivityResult", ClassParameter.from(int.class, 100),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, shadowOf(search).getResultIntent()));
        ((EditText) edit.findViewById(R.id.edittext_rail_name)).setText("天安门围栏");
        edit.findViewById(R.id.radiobtn_threekm).performClick();
        edit.findViewById(R.id.textview_save).performClick();
        idleUntil(edit::isFinishing);
        BlockingQueue<ServiceResult> answer = new LinkedBlockingQueue<>();
        service.getRail(null, answer::add);
        GetRailData rail = (GetRailData) ((GeneralRailHttpResult) answer.poll(TIMEOUT, TimeUnit.SECONDS))
                .getGeneralHttpDatasList().get(1);
        assertEquals("天安门围栏", rail.getRail_name());
        assertEquals("3", rail.getRadius());
        LatLng centre = RailMapUtil.getInstance().gpsLatLngTransForm(RailMapUtil.getInstance()
                .stringToLatlng(rail.getCenter())); // kept as GPS, shown on the Baidu map where it was found
        assertEquals(place.latitude, centre.latitude, 5e-4); // the app turns it back to GPS approximately
    }

    @Test
    public void railIsAssignedWithItsAlarmTimeOnTheSettingScreen() throws Exception {
        service.getTermManager().setSelectedTerminal(term("1"));
        RailSettingActivity setting = Robolectric.buildActivity(RailSettingActivity.class,
                new Intent().putExtra("car_id", "1")).setup().get();
        RadioButton in = setting.findViewById(R.id.radiobtn_in), out = setting.findViewById(R.id.radiobtn_out);
        idleUntil(out::isChecked); // the machine's rail warns on leaving
        setting.findViewById(R.id.tetxview_valid_time).performClick();
        Intent toTime = started(ChooseTimeActivity.class);
        ChooseTimeActivity time = Robolectric.buildActivity(ChooseTimeActivity.class,
                new Intent(toTime).putExtra("time", "08:00-18:00")).setup().get();
        time.findViewById(R.id.common_titlebar_tv_right).performClick();
        shadowOf(setting).receiveResult(toTime, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        assertEquals("08:00-18:00", ((TextView) setting.findViewById(R.id.tetxview_valid_time)).getText().toString());
        in.setChecked(true);
        setting.findViewById(R.id.textview_use).performClick();
        idleUntil(setting::isFinishing);
        BlockingQueue<ServiceResult> answer = new LinkedBlockingQueue<>();
        service.getDeviceRail("1", answer::add);
        assertEquals("1", ((GetRailData) ((GeneralRailHttpResult) answer.poll(TIMEOUT, TimeUnit.SECONDS))
                .getGeneralHttpDatasList().get(0)).getType());
    }

    @Test
    public void detailTabsShowTodaysWorkAndTheFaultLog() throws Exception {
        service.getTermManager().setSelectedTerminal(term("1"));
        DeviceBaseInfoActivity detail = Robolectric.buildActivity(DeviceBaseInfoActivity.class,
                new Intent().putExtra("car_id", "1")).setup().get();
        TextView workTime = ReflectionHelpers.getField(ReflectionHelpers.getField(detail,
                "deviceWorkingConditionFragment"), "totalWorkingTimeTextView");
        idleUntil(() -> workTime.getText().toString().startsWith("8")); // 8 hours today
        ((RadioButton) detail.findViewById(R.id.radiobtn_trouble_log)).setChecked(true);
        List<?> faults = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "deviceTroubleLogFragment"),
                "dataList"); // the rows of its list
        idleUntil(() -> faults.size() == 3);
    }

    @Test
    public void maintenanceIsSentWithAPickedPhoto() throws Exception {
        service.getTermManager().setSelectedTerminal(term("1"));
        File photo = new File(application.getFilesDir(), "engine.jpg");
        // a camera's photo: over 1 MB, so it is downsampled before it is sent
        BufferedImage picture = new BufferedImage(2600, 1950, BufferedImage.TYPE_INT_RGB);
        Random noise = new Random(7);
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                picture.setRGB(x, y, noise.nextInt());
            }
        }
        ImageIO.write(picture, "jpg", photo);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery(photo));
        SelectPhotoActivity gallery = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent().putExtra("maxLeftCount", 4)).setup().get();
        idleUntil(() -> ((List<?>) ReflectionHelpers.getField(gallery, "params")).size() == 1);
        CheckBox box = new CheckBox(gallery);
        box.setChecked(true);
        gallery.onItemCbClick(0, ((List<ChooseImage>) ReflectionHelpers.getField(gallery, "params")).get(0), box);
        gallery.findViewById(R.id.common_titlebar_tv_right).performClick();

        MaintenanceRecordActivity record = Robolectric.buildActivity(MaintenanceRecordActivity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(record, "onActivityResult", ClassParameter.from(int.class, 299),
                ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, shadowOf(gallery).getResultIntent()));
        idleUntil(() -> ((List<?>) ReflectionHelpers.getField(record, "selectingParams")).size() == 1); // via Luban
        ((EditText) ReflectionHelpers.getField(record, "textview_user")).setText("Wang");
        ((EditText) ReflectionHelpers.getField(record, "et_content")).setText("Oil change");
        ((EditText) ReflectionHelpers.getField(record, "et_edit")).setText("500 h service");
        record.findViewById(R.id.btn_send).performClick();
        idleUntil(record::isFinishing);
        assertEquals("1234.5", DeviceJobs.of(server).maintenance("1").get(0).get("hour").getAsString());
        assertTrue(DeviceJobs.of(server).maintenance("1").get(0).getAsJsonArray("photos").get(0).getAsInt()
                < photo.length()); // the downsampled photo
    }

    @Test
    public void railResetAnsweredAfterTheMainScreenClosedFindsNoScreen() {
        service.getTermManager().setSelectedTerminal(term("1"));
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        main.get().findViewById(R.id.main_view_record).performClick();
        LocationFragment rails = ReflectionHelpers.getField(main.get(), "locationFragment");
        ((View) ReflectionHelpers.getField(rails, "titleBarTextViewRight")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the reset is asked for
        main.pause().stop().destroy(); // and the user leaves before the answer
        Handler screen = ReflectionHelpers.getField(rails, "viewHandler");
        long end = System.currentTimeMillis() + TIMEOUT * 1000L;
        while (!screen.hasMessages(1004) && System.currentTimeMillis() < end) {
            sleep();
        }
        assertTrue(screen.hasMessages(1004)); // the rail was reset
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void maintenanceDayIsPickedAndALaterDayRefused() {
        MaintenanceRecordActivity record = Robolectric.buildActivity(MaintenanceRecordActivity.class).setup().get();
        record.findViewById(R.id.rl_date).performClick();
        SelectCalendarActivity pick = Robolectric.buildActivity(SelectCalendarActivity.class,
                started(SelectCalendarActivity.class)).setup().get();
        SelectCalendarAdapter months = ReflectionHelpers.getField(pick, "customAdapter");
        ListView list = pick.findViewById(R.id.listview);
        ChooseDateView month = months.getView(0, null, list).findViewById(R.id.chooseDateView);
        ReflectionHelpers.setField(months, "today", month.getDayList().get(0)); // as on the 1st of the month
        month.getOnDaySelectedListener().onClick(0);
        month.getOnDaySelectedListener().onClick(1); // the 2nd is still to come
        assertEquals(pick.getString(R.string.choosedate_error5), ShadowToast.getTextOfLatestToast());
        ChooseDateView shown = months.getView(0, null, list).findViewById(R.id.chooseDateView);
        assertEquals(1, shown.getStartTime().getDay());
        pick.findViewById(R.id.textview_save).performClick();
        assertEquals(1, ((Day) shadowOf(pick).getResultIntent().getSerializableExtra("startTime")).getDay());
    }

    /** Opens the brand or model picker from the add screen, picks the named row and hands the answer back. */
    private void pick(AddDeviceActivity add, int row, String name) {
        add.findViewById(row).performClick();
        Intent request = started(SelectMakeActivity.class);
        SelectMakeActivity make = Robolectric.buildActivity(SelectMakeActivity.class, request).setup().get();
        List<GetMachineTypeModel> shown = ReflectionHelpers.getField(make, "modellist");
        idleUntil(() -> !shown.isEmpty());
        ListView types = ReflectionHelpers.getField(make, "typeListView");
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getType().equals(name)) {
                types.performItemClick(null, i, i);
            }
        }
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, shadowOf(make).getResultIntent());
    }

    /** A camera frame (NV21) showing the QR code of text in its middle. */
    private static byte[] preview(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                frame[(y + 20) * width + x + 60] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static Day day(LocalDate date) {
        return new Day(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth(), 0, false);
    }

    private TermInfo term(String carId) {
        for (TermInfo term : service.getTermList()) {
            if (carId.equals(term.getCar_id())) {
                return term;
            }
        }
        return null;
    }

    private static List<?> overlays(BaiduMap map) {
        return ReflectionHelpers.getField(map, "overlays");
    }

    /** The next activity started of that class (others started on the way are passed over). */
    private Intent started(Class<? extends Activity> type) {
        long end = System.currentTimeMillis() + TIMEOUT * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(application).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            } else if (intent == null) {
                sleep();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Runs the main looper until condition holds: service answers arrive on other threads. */
    private static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep();
        }
        throw new AssertionError("timed out");
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's picture gallery: one picture. */
    private static class Gallery extends ContentProvider {
        private final File picture;

        Gallery(File picture) {
            this.picture = picture;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{picture.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
