/*
 * Shows a selected terminal's recorded track on a Baidu map for one, three or five days ending on
 * a chosen date. On start it loads today's track. A calendar popup under the title picks another
 * day, and radio buttons widen the range. Each load asks the service for locations between two
 * Unix-second bounds. The reply is stored in dataList, and a REFRESH_RAIL message to viewHandler
 * redraws the track. chooseDate is shared state: the calendar sets it, and the radio buttons read
 * it to build their ranges.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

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
import com.rendalin.lingtong.ui.util.CustomCalendar;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_device_history_location)
public class DeviceHistoryLocationActivity extends TitleViewActivity {
    private final String TAG = "deviceHistoryLocation";
    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;
    @ViewInject(R.id.mapView)
    private FrameLayout mapViewLayout;

    @ViewInject(R.id.radiobtn_in_one_day)
    private RadioButton oneDayRadioBtn;
    @ViewInject(R.id.radiobtn_in_three_day)
    private RadioButton threeDayRadioBtn;
    @ViewInject(R.id.radiobtn_in_five_day)
    private RadioButton fiveDayRadioBtn;

    /**
     * Full track from the latest reply; it stays null when no terminal answered with points.
     */
    private List<GetRailHistoryLocationsData> dataList;
    /**
     * At most about 100 points taken from dataList; this is what is drawn.
     */
    private List<GetRailHistoryLocationsData> dataList100 = new ArrayList<>();
    private List<Marker> markerList = new ArrayList<>();
    private List<LatLng> list;
    /**
     * Marker icon handed to drawPath for the track points.
     */
    BitmapDescriptor bitmap = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_gcoding);
    /**
     * Local midnight of the picked day in milliseconds; divided by 1000 before being sent.
     */
    private long chooseDate;
    private Polyline polyline;
    //百度地图相关
    private BaiduMapOptions mapOptions;
    private TextureMapView mapView;
    private BaiduMap mBaiduMap;

    //弹出框相关类
    private PopupWindow popupWindow;
    private View popView;

    private ViewHandler viewHandler;

    private final int REFRESH_RAIL = 1001;
    private final int REFRESH_TITLE = 1002;
    private final int DATE_INVALID = 1003;

    /**
     * Seconds in a day, because the request bounds are in seconds, not milliseconds.
     */
    private long oneday = 60 * 60 * 24;

    @Override
    public void init() {
        super.init();
        initTitleBar();
        initView();
        initMap();

    }

    /**
     * Builds the range [startTime, startTime + days * 86400] in seconds and sends both ends as
     * strings. With no selected terminal no request is made, so nothing is redrawn.
     */
    private void getRailHistoryLocations(long startTime, int days) {
        Logger.verbose(startTime + "," + (startTime + days * oneday));
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            Service.getInstance().
                    getRailHistoryLocations(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), startTime + "", (startTime + days * oneday) + "", new ServiceResultProcessor() {
                        @Override
                        public void process(ServiceResult result) {
                            dataList = null;
                            if (result != null && (result instanceof GeneralRailHttpResult)) {
                                GeneralRailHttpResult getRailHistoryLocationsResult = (GeneralRailHttpResult) result;
                                if (getRailHistoryLocationsResult.getRESULT_OK() == ((GeneralRailHttpResult) result).getResultCode()) {
                                    if (getRailHistoryLocationsResult.getGeneralHttpDatasList() != null && getRailHistoryLocationsResult.getGeneralHttpDatasList().size() != 0) {
                                        // The track is replaced by every answer. On a failure or
                                        // an empty result the track is cleared, so the refresh
                                        // below draws nothing.
                                        dataList = (List<GetRailHistoryLocationsData>) getRailHistoryLocationsResult.getGeneralHttpDatasList();
                                    }
                                }
                            }
                            // A refresh is posted even after a failure, so a failed load wipes the
                            // previous track from the map.
                            if (viewHandler != null)
                                viewHandler.sendEmptyMessage(REFRESH_RAIL);
                        }
                    });
        }

    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);

        setCenterViewContent(getResources().getString(R.string.date_today) + "▼");
        titleBarView.getCenterContent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePop();
            }
        });

    }

    /**
     * The handler must exist before the first request, because the reply posts REFRESH_RAIL to it.
     */
    private void initView() {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
        SimpleDateFormat sdfOne = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, leaving local
            // midnight of today.
            chooseDate = sdfOne.parse(sdfOne.format(System.currentTimeMillis())).getTime();
            getRailHistoryLocations(sdfOne.parse(sdfOne.format(System.currentTimeMillis())).getTime() / 1000, 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initMap() {
        mapOptions = new
                BaiduMapOptions()
                .zoomControlsEnabled(false);
        mapView = new TextureMapView(this, mapOptions);
        mapViewLayout.addView(mapView);
        mBaiduMap =
                mapView.getMap();


    }

    /**
     * Removes the old polyline and markers, thins dataList into dataList100, then converts the
     * points and draws them. An empty or null dataList leaves a cleared map.
     */
    private void refreshLocations() {
        if (polyline != null) {
            polyline.remove();
        }
        if (markerList != null) {
            for (Marker markerTemp : markerList) {
                markerTemp.remove();
            }
            markerList.clear();
        }

        // Thin the track down to about 100 evenly spaced points
        dataList100.clear();
        if (dataList != null && dataList100 != null) {
            if (dataList.size() > 100) {
                // For n points, gap is 100/n, so choose grows by gap per point and reaches about
                // 100 at the end. A point is kept each time choose passes the next whole number.
                // With 250 points, gap is 0.4: the 1st point is kept (0.4 > 0), the 2nd is skipped
                // (0.8), and the 3rd is kept (1.2 > 1).
                double gap = 100.0 / dataList.size();
                int index = 0;
                double choose = 0;
                for (GetRailHistoryLocationsData data : dataList) {
                    choose += gap;
                    if (choose > index) {
                        dataList100.add(data);
                        index++;
                    }
                }
            } else {
                dataList100.addAll(dataList);
            }

        }
        // Clears anything still on the map before the new path is drawn.
        mBaiduMap.clear();
        list = RailMapUtil.getInstance().dataToLatlng(dataList100);
        if (list != null && list.size() > 0) {
            // markerList is passed in, and the loop above removes whatever markers it holds before
            // each redraw.
            polyline = RailMapUtil.getInstance().drawPath(mBaiduMap, list, markerList, bitmap);
        }
    }

    /**
     * Handler made with the no-argument constructor, so messages run on the looper of the thread
     * that called initView.
     */
    public class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_RAIL:
                    refreshLocations();
                    break;
                case REFRESH_TITLE:
                    // The picked date string is carried in the "title" key of the message bundle.
                    if (msg != null && msg.getData() != null && msg.getData().containsKey("title")
                            && msg.getData().getString("title") != null) {
                        setCenterViewContent(msg.getData().getString("title") + "▼");
                    }
                    // A day picked in the calendar always loads one day, so the one-day button is
                    // checked to match.
                    oneDayRadioBtn.setChecked(true);
                    break;
                case DATE_INVALID:
                    ToastUtils.showToast(getResources().getString(R.string.rail_choose_date_invalid));
                    break;
            }
        }
    }

    /**
     * The map view gets the activity's lifecycle calls. These overrides need initMap to have run
     * first, because mapView is only created there.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * The calendar view and the popup are built once and reused on later opens. The background is
     * dimmed to 0.7 while the popup shows and restored to full alpha on dismiss.
     */
    private void showDatePop() {
        if (popView == null) {
            popView = LayoutInflater.from(this).inflate(R.layout.pop_choose_date, null);
            final CustomCalendar cal = (CustomCalendar) popView.findViewById(R.id.cal);
            SimpleDateFormat df = new SimpleDateFormat(getResources().getString(R.string.date_format_year2day));

            // Marks today's date on the calendar, using the same year-to-day format that day
            // clicks are parsed with.
            cal.setRenwu(df.format(System.currentTimeMillis()));
            cal.setOnClickListener(new CustomCalendar.onClickListener() {
                @Override
                public void onLeftRowClick() {
                    cal.monthChange(-1);
                }

                @Override
                public void onRightRowClick() {
                    cal.monthChange(1);
                }

                @Override
                public void onTitleClick(String str, Date date) {
                }

                @Override
                public void onWeekClick(int position, String str) {
                }

                @Override
                public void onDayClick(int position, String str) {
                    // The popup is closed before the picked day is checked, so it closes for
                    // future dates too.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    SimpleDateFormat sdfOne = new SimpleDateFormat(getResources().getString(R.string.date_format_year2day));
                    try {
                        // A future day is rejected with a toast. Today passes, because its
                        // midnight is not later than now.
                        if (sdfOne.parse(str).getTime() > System.currentTimeMillis()) {
                            viewHandler.sendEmptyMessage(DATE_INVALID);
                        } else {
                            // The picked day becomes the base date for the radio buttons, then its
                            // single day is loaded.
                            chooseDate = sdfOne.parse(str).getTime();
                            getRailHistoryLocations(sdfOne.parse(str).getTime() / 1000, 1);
                            Message msg = new Message();
                            msg.what = REFRESH_TITLE;
                            Bundle bundle = new Bundle();
                            bundle.putString("title", str);
                            msg.setData(bundle);
                            viewHandler.sendMessage(msg);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        // Focusable with outside touches off, so focus stays with the popup while it is open.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Avoids showing the popup a second time while it is already on screen.
        if (!popupWindow.isShowing()) {
            setBackgroundAlpha(0.7f);
            popupWindow.showAsDropDown(titleBarView, 0, 0);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup shows, any touch that reaches the activity only closes it and is
        // consumed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled on key down only: it closes an open popup instead of leaving the
                // activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                break;
        }
        return super.dispatchKeyEvent(event);

    }

    @OnClick({R.id.radiobtn_in_one_day, R.id.radiobtn_in_three_day, R.id.radiobtn_in_five_day})
    private void onClick(View view) {
        // Every range ends at the end of the chosen day. With chooseDate at midnight T seconds,
        // the three-day button asks for T - 172800 to T + 86400.
        long today = chooseDate / 1000;
        switch (view.getId()) {
            case R.id.radiobtn_in_one_day:
                getRailHistoryLocations(today, 1);
                break;
            case R.id.radiobtn_in_three_day:
                getRailHistoryLocations(today - 2 * oneday, 3);
                break;
            case R.id.radiobtn_in_five_day:
                getRailHistoryLocations(today - 4 * oneday, 5);
                break;
        }
    }
}
