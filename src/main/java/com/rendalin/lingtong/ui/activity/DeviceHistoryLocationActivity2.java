/*
 * Shows a device's recorded track for a chosen span of days on a Baidu map and replays it with a
 * moving marker. init reads an optional car_id, sets up the title, requests today's points and
 * creates the map. The request callback stores the points in dataList and posts REFRESH_RAIL to
 * ViewHandler, which stops any replay and redraws through refreshLocations. A range picked in
 * CalendarActivity returns through onActivityResult and triggers a new request. The MarkMoveUtil
 * singleton plays the track; it is handed viewHandler, whose MSG_DISTANCE messages advance the
 * seek bar, and the popup menu sets its speed through chooseX.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetRailHistoryLocationsData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.calendar.CalendarActivity;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.util.MarkMoveUtil;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@ContentView(R.layout.activity_device_history_location2)
public class DeviceHistoryLocationActivity2 extends TitleViewActivity {

    @ViewInject(R.id.mapView)
    private FrameLayout mapViewLayout;

    private final String TAG = "deviceHistoryLocation";

    private TextureMapView mapView;
    private BaiduMap mBaiduMap;
    private BaiduMapOptions mapOptions;

    /**
     * Thinned copy of dataList, about 100 points at most, which is what actually gets drawn;
     * emptied and refilled on every refresh.
     */
    private List<GetRailHistoryLocationsData> dataList100 = new ArrayList<>();
    /**
     * Markers placed by drawPath, removed one by one and cleared before each redraw.
     */
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Raw points from the latest reply; null when that reply failed or held no points.
     */
    private List<GetRailHistoryLocationsData> dataList;
    private Polyline polyline;

    /**
     * Marker icon handed to drawPath for the track's points.
     */
    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

    /**
     * LatLng form of dataList100, shared by the drawn path and the replay in MarkMoveUtil.
     */
    private List<LatLng> list;
    private ViewHandler viewHandler;
    private final int REFRESH_RAIL = 1001;
    private final int REFRESH_TITLE = 1002;
    private final int DATE_INVALID = 1003;
    /**
     * Public so code outside this class can post replay steps to viewHandler.
     */
    public static final int MSG_DISTANCE = 2001;
    private PopupWindow popupWindow;
    private View popView;
    @ViewInject(R.id.textview_modify_machine_type)
    private LinearLayout textview_modify_machine_type;
    @ViewInject(R.id.textview_modify_machine_code)
    private LinearLayout textview_modify_machine_code;
    @ViewInject(R.id.textview_share_device)
    private LinearLayout textview_share_device;
    @ViewInject(R.id.layout_bottom)
    private LinearLayout layout_bottom;
    private String car_id;
    @ViewInject(R.id.text_4x)
    private TextView text_4x;
    @ViewInject(R.id.text_1x)
    private TextView text_1x;
    @ViewInject(R.id.text_x)
    private TextView text_x;
    @ViewInject(R.id.image_4x)
    private ImageView image_4x;
    @ViewInject(R.id.image_1x)
    private ImageView image_1x;
    @ViewInject(R.id.image_x)
    private ImageView image_x;
    @ViewInject(R.id.image_pop)
    private ImageView image_pop;
    @ViewInject(R.id.text_pop)
    private RelativeLayout text_pop;
    @ViewInject(R.id.loc_start)
    private Button loc_start;
    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;
    @ViewInject(R.id.sbr)
    private SeekBar sbr;

    @Override
    public void init() {
        super.init();
        // An extra named "car_id" selects the car; without it the selected terminal's car is used
        // later.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("car_id")) {
            car_id = getIntent().getExtras().getString("car_id");
        }
        // Order matters: initView already sends the first request, but its result reaches
        // refreshLocations only through a message on viewHandler, so initMap has created mBaiduMap
        // by the time the track is drawn.
        initTitleBar();
        initView();
        listener();
        initMap();
    }

    // 获取历史轨迹位置信息
    private void getRailHistoryLocations(long start_time, int duration) {
        // Logs the requested span in seconds, for example start S with duration 2 gives S and S +
        // 172800.
        Logger.verbose(start_time + "," + (start_time + duration * oneday));
        // With no selected terminal no request is made, so nothing is refreshed and the map keeps
        // its previous content.
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            // A car_id already set, for example from the "car_id" intent extra read in init, wins.
            // The selected terminal's car id is used only while car_id is empty.
            if (TextUtils.isEmpty(car_id)) {
                car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
            }
            // Both bounds are sent as decimal strings of seconds; duration * oneday is computed as
            // a long because oneday is a long.
            Service.getInstance().getRailHistoryLocations(car_id, "" + start_time, "" + (start_time + duration * oneday), new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {
                    // Reset first so a failed reply can never redraw the previous span's points.
                    dataList = null;
                    if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                        GeneralRailHttpResult generalRailHttpResult = (GeneralRailHttpResult) serviceResult;
                        if (generalRailHttpResult.getRESULT_OK() == generalRailHttpResult.getResultCode()) {
                            // dataList is set only by a successful, non-empty result. A failed
                            // or empty reply leaves it null, so the map is cleared.
                            if (generalRailHttpResult.getGeneralHttpDatasList() != null && generalRailHttpResult.getGeneralHttpDatasList().size() != 0) {
                                dataList = (List<GetRailHistoryLocationsData>) generalRailHttpResult.getGeneralHttpDatasList();
                            }
                        }
                    }
                    // REFRESH_RAIL is posted even on failure, which clears the map and disables
                    // playback.
                    if (viewHandler != null)
                        viewHandler.sendEmptyMessage(REFRESH_RAIL);
                }
            });
        }
    }


    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        initTitleView();
        // 返回键
        initLeftBackView(null);
        // The title starts as today's label with a down arrow; tapping it opens the calendar to
        // choose a range.
        setCenterViewContent(getResources().getString(R.string.date_today) + "▼");
        titleBarView.getCenterContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DeviceHistoryLocationActivity2.this, CalendarActivity.class);
                // The chosen range comes back in onActivityResult under TO_SELECT_DATA.
                startActivityForResult(intent, TO_SELECT_DATA);
            }
        });
    }

    private void initView() {
        if (viewHandler == null)
            viewHandler = new ViewHandler();
        // Formatting now as yyyy-MM-dd and parsing it back drops the time of day, giving local
        // midnight today.
        SimpleDateFormat sdfOne = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long currentTime = sdfOne.parse(sdfOne.format(System.currentTimeMillis())).getTime();
            chooseDate = currentTime;
            // Dividing by 1000 turns milliseconds into the seconds the request expects; one day is
            // asked for.
            getRailHistoryLocations(sdfOne.parse(sdfOne.format(System.currentTimeMillis())).getTime() / 1000, 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The seek bar is only a progress display for the replay, so the user cannot drag it.
        sbr.setEnabled(false);
        // 180 degrees marks the popup as closed; showing it rotates the arrow to 0.
        image_pop.setRotation(180);
    }

    private void listener() {
        sbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress equal to sbar_size means the replay reached its end, so the button goes
                // back to its start icon.
                if (sbar_size == seekBar.getProgress()){
                    loc_start.setBackgroundResource(R.drawable.loc_start);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 初始化地图相关配置
     */
    private void initMap() {
        // The map view is built in code with zoom buttons off and added into the injected
        // FrameLayout.
        mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
        mapView = new TextureMapView(this, mapOptions);
        mapViewLayout.addView(mapView);
        mBaiduMap = mapView.getMap();
    }

    /**
     * 刷新全局轨迹信息,（移动轨迹Mark）
     */
    private void refreshLocations() {
        // Old path and markers are taken off before the new span is drawn.
        if (polyline != null)
            polyline.remove();
        if (markerList != null) {
            for (Marker markerTemp : markerList) {
                markerTemp.remove();
            }
            markerList.clear();
        }

        dataList100.clear();
        // 选取100点用来绘制
        if (dataList != null && dataList100 != null) {
            // Long tracks are thinned: gap = 100 / size is added per point, and a point is kept
            // whenever the running total passes the count kept so far. With 250 points gap is 0.4,
            // so the 1st and 3rd are kept and the 2nd and 4th skipped, roughly 2 of every 5, and
            // the first point is always kept.
            if (dataList.size() > 100) {
                double gap = 100.0 / dataList.size();
                int index = 0;
                double choose = 0;
                Iterator<GetRailHistoryLocationsData> iterator = dataList.iterator();
                while (iterator.hasNext()) {
                    choose += gap;
                    if (choose > index) {
                        dataList100.add(iterator.next());
                        index++;
                    } else {
                        iterator.next();
                    }
                }
                Logger.verbose("dataList.size() " + dataList.size());
            } else {
                // 100 points or fewer are drawn as they are.
                dataList100.addAll(dataList);
            }
        }
        mBaiduMap.clear();
        list = RailMapUtil.getInstance().dataToLatlng(dataList100);
        // With no points, only the start button is disabled; the speed control's visibility stays
        // as it was.
        if (list != null && list.size() > 0) {
            polyline = RailMapUtil.getInstance().drawPath(mBaiduMap, list, markerList, bitmap);
            // Playback needs at least two points; a single point is drawn but cannot be replayed,
            // so the speed control is hidden.
            if (list.size() > 1) {
                loc_start.setEnabled(true);
                // The step count returned by moveLooper becomes the seek bar maximum and the
                // divisor for the percentage shown on each MSG_DISTANCE; a result of 0 leaves the
                // old maximum.
                sbar_size = MarkMoveUtil.getInstance().moveLooper(list);
                if (sbar_size != 0) {
                    sbr.setMax(sbar_size);
                }
                // Starts the replay setup with the selected terminal's mc_type1, so a terminal
                // must still be selected here.
                MarkMoveUtil.getInstance().setMarkMove(mBaiduMap, list, viewHandler, polyline, this, Service.getInstance().getTermManager().getSelectedTerminal().getMc_type1());
                text_pop.setVisibility(View.VISIBLE);
            } else {
                loc_start.setEnabled(false);
                text_pop.setVisibility(View.INVISIBLE);
            }
        } else {
            loc_start.setEnabled(false);
        }

    }

    /**
     * Request code matching the calendar launched from the title.
     */
    private static final int TO_SELECT_DATA = 10010;
    private long chooseDate;
    private int sbar_size = 0;
    private int distance = 0;
    /**
     * Seconds in one day, 86400, kept as a long so day counts multiply without int overflow.
     */
    private long oneday = 24 * 60 * 60;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_SELECT_DATA:
                    if (data != null) {
                        Day startTime = (Day) data.getSerializableExtra("startTime");
                        Day endtime = (Day) data.getSerializableExtra("endTime");
                        if (startTime != null && endtime != null) {
                            // Month indexes from Day are zero-based, hence the + 1; the title
                            // shows start and end month and day with the arrow.
                            setCenterViewContent(startTime.getMonth() + 1 + getResources().getString(R.string.choosedate_month) + startTime.getDay() + getResources().getString(R.string.choosedate_day) + "-" + (endtime.getMonth() + 1) + getResources().getString(R.string.choosedate_month) + endtime.getDay() + getResources().getString(R.string.choosedate_day) + "▼");
                            SimpleDateFormat sdfOne = new SimpleDateFormat(getResources().getString(R.string.date_format_year2day));
                            try {
                                String start;
                                // Builds text for parsing with the date_format_year2day pattern;
                                // the month is padded to two digits (month index 2 becomes "03"),
                                // the day is not.
                                if (startTime.getMonth() + 1 < 10) {
                                    start = startTime.getYear() + "年0" + (startTime.getMonth() + 1) + getResources().getString(R.string.choosedate_month) + startTime.getDay() + getResources().getString(R.string.choosedate_day);
                                } else {
                                    start = startTime.getYear() + "年" + (startTime.getMonth() + 1) + getResources().getString(R.string.choosedate_month) + startTime.getDay() + getResources().getString(R.string.choosedate_day);
                                }
                                String end;
                                if (endtime.getMonth() + 1 < 10) {
                                    end = endtime.getYear() + "年0" + (endtime.getMonth() + 1) + getResources().getString(R.string.choosedate_month) + endtime.getDay() + getResources().getString(R.string.choosedate_day);
                                } else {
                                    end = endtime.getYear() + "年" + (endtime.getMonth() + 1) + getResources().getString(R.string.choosedate_month) + endtime.getDay() + getResources().getString(R.string.choosedate_day);
                                }
                                long chooseStartTime = sdfOne.parse(start).getTime() / 1000;
                                long chooseEndtime = sdfOne.parse(end).getTime() / 1000;
                                // Inclusive day count: the same day gives 0 + 1 = 1, the 5th to
                                // the 7th gives 172800 / 86400 + 1 = 3.
                                int duration = (int) (((chooseEndtime - chooseStartTime) / 60 / 60 / 24) + 1);
                                getRailHistoryLocations(chooseStartTime, duration);
                                // Replay progress and its label are reset for the new span.
                                distance = 0;
                                sbr.setProgress(distance);
                                text_sbar.setText("0.00");
                            } catch (ParseException e) {
                                Logger.verbose(" e" + e);
                                e.printStackTrace();
                            }

                        }
                    }
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The "car_id" extra is read again on every resume, so it overrides a car id taken from
        // the terminal.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("car_id")) {
            car_id = getIntent().getExtras().getString("car_id");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // isMoveing() returning 0 is the state onClick treats as playing, so leaving the screen
        // pauses the replay and shows the start icon.
        if (MarkMoveUtil.getInstance().isMoveing() == 0) {
            loc_start.setBackgroundResource(R.drawable.loc_start);
            MarkMoveUtil.getInstance().pauseThread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps a late reply or replay step from touching views after
        // destroy.
        if (viewHandler != null)
            viewHandler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        // Shuts down the shared replay state held by the MarkMoveUtil singleton.
        MarkMoveUtil.getInstance().onDestroy();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup shows, any touch only closes it and is not passed on to other views.
        if(popupWindow!=null&&popupWindow.isShowing()){
            image_pop.animate().rotation(180).setDuration(200);
            popupWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes an open popup first; only a second press reaches the normal back handling.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if(event.getAction()==KeyEvent.ACTION_DOWN){
                if(null!=popupWindow&&popupWindow.isShowing()){
                    image_pop.animate().rotation(180).setDuration(200);
                    popupWindow.dismiss();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }


    @OnClick({R.id.text_pop, R.id.loc_start})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_pop:
                // Dismissing runs the popup's dismiss listener, which turns the arrow back to 180.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    image_pop.animate().rotation(0).setDuration(200);
                    showPopMenu();
                }
                break;
            case R.id.loc_start:
                // A 0 from isMoveing() means playing, so this press pauses; otherwise it starts,
                // first rewinding progress to 0 if the last replay had reached its end.
                if (MarkMoveUtil.getInstance().isMoveing() == 0) {
                    loc_start.setBackgroundResource(R.drawable.loc_start);
                    MarkMoveUtil.getInstance().pauseThread();
                } else {
                    if (sbar_size == sbr.getProgress()) {
                        distance = 0;
                        sbr.setProgress(distance);
                        text_sbar.setText("");
                    }
                    loc_start.setBackgroundResource(R.drawable.loc_stop);
                    MarkMoveUtil.getInstance().startMove();
                }
                break;
        }
    }

    /**
     * The popup view is inflated once; the menu and speed fields are reassigned to views inside
     * it, so chooseX acts on the popup's views, and 1x is selected on first open.
     */
    private void showPopMenu() {
        if (popView == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.pop_top_list, null);
            PopMenuClickListener popMenuClickListener = new PopMenuClickListener();
            textview_modify_machine_type = (LinearLayout) popView.findViewById(R.id.textview_modify_machine_type);
            textview_modify_machine_code = (LinearLayout) popView.findViewById(R.id.textview_modify_machine_code);
            textview_share_device = (LinearLayout) popView.findViewById(R.id.textview_share_device);
            text_4x = (TextView) popView.findViewById(R.id.text_4x);
            text_1x = (TextView) popView.findViewById(R.id.text_1x);
            text_x = (TextView) popView.findViewById(R.id.text_x);
            image_x = (ImageView) popView.findViewById(R.id.image_x);
            image_1x = (ImageView) popView.findViewById(R.id.image_1x);
            image_4x = (ImageView) popView.findViewById(R.id.image_4x);
            textview_modify_machine_type.setOnClickListener(popMenuClickListener);
            textview_modify_machine_code.setOnClickListener(popMenuClickListener);
            textview_share_device.setOnClickListener(popMenuClickListener);
            chooseX(1);
        }
        if (popupWindow == null) {
            // Created once with the width from getWindowWith() and the height of its content.
            popupWindow = new PopupWindow(popView, getWindowWith(), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
        }
        // Measuring with unspecified sizes gives the popup's size before it is shown, needed to
        // place it.
        popView.measure(0, 0);
        int popupWidth = popView.getMeasuredWidth();
        int popupHeight = popView.getMeasuredHeight();
        int[] location = new int[2];
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        text_pop.getLocationOnScreen(location);
        // Centres the popup horizontally over text_pop and puts it directly above: with text_pop
        // at x 300 and 200 wide and a 400-wide popup, x = 300 + 100 - 200 = 200.
        popupWindow.showAtLocation(text_pop, 0, location[0] + text_pop.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
        // Set on every show so any way of closing turns the arrow back to 180.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                image_pop.animate().rotation(180).setDuration(200);
            }
        });
    }

    /**
     * Menu entries map to speeds: machine_type gives 4, machine_code gives 1, share_device gives
     * 0; a tap counts only while the popup is showing.
     */
    class PopMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.textview_modify_machine_type:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        chooseX(4);
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.textview_modify_machine_code:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        chooseX(1);
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.textview_share_device:
                    if (popupWindow != null && popupWindow.isShowing()) {
                        chooseX(0);
                        popupWindow.dismiss();
                    }
                    break;
            }
        }

    }

    /**
     * Marks exactly one of the three entries as selected and shows its check image; 4 and 1 are
     * matched, any other value acts as 0, and the same number goes to setTime_interval.
     */
    private void chooseX(int num) {
        if (4 == num) {
            textview_modify_machine_type.setSelected(true);
            textview_modify_machine_code.setSelected(false);
            textview_share_device.setSelected(false);
            text_4x.setSelected(true);
            text_1x.setSelected(false);
            text_x.setSelected(false);
            image_x.setVisibility(View.INVISIBLE);
            image_1x.setVisibility(View.INVISIBLE);
            image_4x.setVisibility(View.VISIBLE);
            MarkMoveUtil.getInstance().setTime_interval(4);
        } else if (1 == num) {
            textview_modify_machine_type.setSelected(false);
            textview_modify_machine_code.setSelected(true);
            textview_share_device.setSelected(false);
            text_4x.setSelected(false);
            text_1x.setSelected(true);
            text_x.setSelected(false);
            image_x.setVisibility(View.INVISIBLE);
            image_1x.setVisibility(View.VISIBLE);
            image_4x.setVisibility(View.INVISIBLE);
            MarkMoveUtil.getInstance().setTime_interval(1);
        } else {
            textview_modify_machine_type.setSelected(false);
            textview_modify_machine_code.setSelected(false);
            textview_share_device.setSelected(true);
            text_4x.setSelected(false);
            text_1x.setSelected(false);
            text_x.setSelected(true);
            image_x.setVisibility(View.VISIBLE);
            image_1x.setVisibility(View.INVISIBLE);
            image_4x.setVisibility(View.INVISIBLE);
            MarkMoveUtil.getInstance().setTime_interval(0);
        }
    }

    @ViewInject(R.id.text_sbar)
    private TextView text_sbar;

    /**
     * Runs on the thread that created it in initView, so its view updates happen there.
     */
    public class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_RAIL:
                    // Any running replay is stopped before the new track is drawn and set up.
                    MarkMoveUtil.getInstance().onDestroy();
                    refreshLocations();
                    break;
                case REFRESH_TITLE:
                    // Sets the title from a non-null "title" string in the message's bundle,
                    // adding the arrow.
                    if (msg != null && msg.getData() != null && msg.getData().containsKey("title")) {
                        if (msg.getData().getString("title") != null) {
                            setCenterViewContent(msg.getData().getString("title") + "▼");
                        }
                    }
                    break;
                case DATE_INVALID:
                    ToastUtils.showToast(getResources().getString(R.string.rail_choose_date_invalid));
                    break;
                case MSG_DISTANCE:
                    // Each MSG_DISTANCE advances one step; the label is the whole-number
                    // percentage, for example step 10 of 40 shows "25".
                    distance++;
                    sbr.setProgress(distance);
                    text_sbar.setText("" + (distance * 100 / sbar_size));
                    break;
            }
        }
    }
}
