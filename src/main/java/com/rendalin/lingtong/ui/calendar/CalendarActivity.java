/*
 * Lets the user pick a date range from a list of the current month and the eleven months before
 * it, then returns that range to the caller. init builds the month list and hands it to
 * CustomAdapter. The adapter owns the selection and calls back into selected, clean and error on
 * each day tap. Once both ends are set, selected converts them to epoch seconds and requests rail
 * history locations for the selected terminal's car. The service callback stores the points in
 * dataList and posts REFRESH, and ViewHandler then enables the save button only when the first
 * point has a latitude. Save writes both Day values into the launching intent with RESULT_OK.
 */
package com.rendalin.lingtong.ui.calendar;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.calendar.adapter.CustomAdapter;
import com.rendalin.lingtong.ui.entity.CalendarData;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.view.ChooseDateView;
import com.rendalin.lingtong.ui.view.PinnedHeaderListView;
import com.rendalin.lingtong.ui.view.TitleBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements the adapter's listener, so each selection change updates the labels, the save button
 * and the history request.
 */
@ContentView(R.layout.activity_calendar)
public class CalendarActivity extends TitleViewActivity implements CustomAdapter.ChooseDataListenter {

    @ViewInject(R.id.listview)
    private PinnedHeaderListView listview;
    private Calendar calendar;
    private SimpleDateFormat sdf;
    private CustomAdapter customAdapter;
    @ViewInject(R.id.title_view)
    private TitleBarView title_view;
    @ViewInject(R.id.textview_current_month)
    private TextView textview_current_month;
    @ViewInject(R.id.textview_starttime)
    private TextView textview_starttime;
    @ViewInject(R.id.textview_endtime)
    private TextView textview_endtime;
    /**
     * The latest range reported by the adapter, and what save returns; the end is reset to null
     * whenever only a start is chosen.
     */
    private Day starttime;
    private Day endtime;
    @ViewInject(R.id.textview_save)
    private TextView textview_save;
    private ViewHandler viewHandler;
    /**
     * Used only in the text of error 0. The check that raises that error is ChooseDateView.isValid
     * in the adapter.
     */
    private final int maxRange = 31;
    /**
     * init fills this list in setdata before initView builds the adapter on the same list, so the
     * adapter's count is right on its first bind.
     */
    private List<CalendarData> data = new ArrayList<CalendarData>();
    /**
     * Written by the service callback and read by ViewHandler; null means no usable points.
     */
    private List<GetRailHistoryLocationsData> dataList;
    private final int REFRESH = 1001;

    @Override
    public void init() {
        super.init();
        initTitleBar();
        // Must run before initView, because the adapter is built on the list filled here.
        setdata();
        initView();
    }

    private void initTitleBar() {

        initTitleView();
        initLeftBackView(null);
        title_view.setCheckBox(getResources().getString(R.string.cancel));
        setCenterViewContent(getResources().getString(R.string.select_date));
    }

    private void initView() {
        // The handler is created on the thread that runs init. REFRESH messages posted from the
        // service callback are therefore handled on that thread's looper.
        if (viewHandler == null)
            viewHandler = new ViewHandler();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing listview as parent with attachToRoot false supplies layout params without adding
        // the header as a child.
        View HeaderView = inflater.inflate(R.layout.listview_item_header, listview, false);
        listview.setPinnedHeader(HeaderView);
        customAdapter = new CustomAdapter(this, data);
        listview.setAdapter(customAdapter);
        // The adapter also listens for scrolling, so the pinned header tracks the first visible
        // row.
        listview.setOnScrollListener(customAdapter);
        customAdapter.setChooseDataListener(this);
        // The right title action closes the screen without calling setResult.
        title_view.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setdata() {

        // one entry per month, going back twelve months from the current one
        for (int i = 0; i < 12; i++) {
            // A fresh instance on each pass makes the offset -i count from now rather than add up
            // across iterations.
            calendar = Calendar.getInstance(Locale.CHINA);
            CalendarData cal = new CalendarData();
            // The formatter is built once and reused for every month title.
            if (sdf == null)
                sdf = new SimpleDateFormat(getResources().getString(R.string.choosedate_format));
            // Calendar.add rolls into the previous year and keeps the day within the target month.
            // For example, MONTH 1 minus 3 becomes month 10 of the year before.
            calendar.add(Calendar.MONTH, -i);
            cal.setCalendar(calendar);
            if (sdf != null) {
                if (calendar != null)
                    cal.setTitle(sdf.format(calendar.getTime()));
            }
            data.add(cal);
        }
    }

    /**
     * Called by the adapter after each accepted tap with the current range; endtime is null while
     * only a start is picked.
     */
    @Override
    public void selected(Day starttime, Day endtime) {
        if (starttime == null)
            return;
        this.starttime = starttime;
        String starttimeString;
        String endtimeString = "";
        // Months are zero-padded by hand and days are not. A month value of 2 prints as 03, and 11
        // prints as 12.
        if (starttime != null && starttime.getMonth() + 1 < 10) {
            starttimeString = starttime.getYear() + "年0" + (starttime.getMonth() + 1) + "月" + starttime.getDay() + "日";
        } else {
            starttimeString = starttime.getYear() + "年" + (starttime.getMonth() + 1) + "月" + starttime.getDay() + "日";
        }
        textview_starttime.setText(starttimeString);
        // Shown after every start pick. When an end exists, ViewHandler later replaces it with an
        // empty string or the no-data message.
        textview_current_month.setText(getResources().getString(R.string.select_end_date));
        if (endtime != null) {
            this.endtime = endtime;
            if (endtime != null && endtime.getMonth() + 1 < 10) {
                endtimeString = endtime.getYear() + "年0" + (endtime.getMonth() + 1) + "月" + endtime.getDay() + "日";
            } else {
                endtimeString = endtime.getYear() + "年" + (endtime.getMonth() + 1) + "月" + endtime.getDay() + "日";
            }
            textview_endtime.setText(endtimeString);

            try {
                // This pattern has to parse the strings built above. On ParseException the stack
                // trace is printed and no request is sent.
                SimpleDateFormat sdfOne = new SimpleDateFormat(getResources().getString(R.string.date_format_year2day));
                long chooseStartTime = sdfOne.parse(starttimeString).getTime() / 1000;
                // Milliseconds are divided down to seconds. Adding 86399 moves the end to the last
                // second of the end day, so a single-day range spans a full 24 hours.
                long chooseEndtime = sdfOne.parse(endtimeString).getTime() / 1000 + 24 * 60 * 60 - 1;

                getRailHistoryLocations(chooseStartTime, chooseEndtime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // With only a start chosen, save stays disabled and grey until a range with location
            // data comes back.
            this.endtime = null;
            textview_save.setEnabled(false);
            textview_save.setBackgroundResource(R.color.grey_cccccc);
        }

        // Updates the visible rows directly. When no end exists, every visible row gets the start
        // with a null end. Otherwise, only rows whose title text equals the full start or end
        // string get both values.
        for (int i = 0; i < listview.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) listview.getChildAt(i);
            TextView title = (TextView) layout.findViewById(android.support.v4.R.id.title);
            ChooseDateView chooseDateView = (ChooseDateView) layout.findViewById(R.id.chooseDateView);
            if (title.getText().equals(starttimeString)) {
                chooseDateView.setStartTime(starttime);
                chooseDateView.setEndTime(endtime);
            }
            if (TextUtils.isEmpty(endtimeString)) {
                chooseDateView.setStartTime(starttime);

                chooseDateView.setEndTime(null);
            } else {
                if (title.getText().equals(endtimeString)) {
                    chooseDateView.setStartTime(starttime);
                    chooseDateView.setEndTime(endtime);
                }
            }
            chooseDateView.invalidate();
        }
        // Rebinding every row makes the adapter reapply its own start and end through getView.
        customAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.textview_save})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.textview_save:
                Intent intent = getIntent();
                intent.putExtra("startTime", starttime);
                intent.putExtra("endTime", endtime);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * The adapter never calls this overload; only the two-argument form is used.
     */
    @Override
    public void selected(Day starttime) {
    }

    @Override
    public void clean(Day starttime) {
        // Runs when a third tap restarts the range. The adapter then calls selected, which
        // overwrites this start text with the zero-padded form.
        if (starttime != null) {
            textview_starttime.setText(starttime.getYear() + "年" + (starttime.getMonth() + 1) + "月" + starttime.getDay() + "日");
            textview_endtime.setText(getResources().getString(R.string.rail_end_time));
        }
    }

    @Override
    public void error(int i) {
        // 0 means the range is too long, and 1 is the adapter's isDayAscn check against today.
        switch (i) {
            case 0:
                showToast(getResources().getString(R.string.choosedate_error8) + maxRange + getResources().getString(R.string.choosedate_error7));
                break;
            case 1:
                showToast(getResources().getString(R.string.choosedate_error5));
                break;
        }
    }

    private void getRailHistoryLocations(long chooseStartTime, long chooseEndtime) {
        Logger.verbose("" + chooseStartTime + "," + chooseEndtime);
        // Without a selected terminal no request is sent, no REFRESH arrives, and the save button
        // keeps its current state.
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            // The car id and both bounds are sent as strings of epoch seconds.
            Service.getInstance().getRailHistoryLocations(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), "" + chooseStartTime,
                    "" + chooseEndtime, new ServiceResultProcessor() {
                        @Override
                        public void process(ServiceResult serviceResult) {
                            // dataList is cleared first and set only by a successful, non-empty
                            // result. REFRESH is posted whatever the outcome.
                            dataList = null;
                            if (null != serviceResult && serviceResult instanceof GeneralRailHttpResult) {
                                GeneralRailHttpResult generalHttpResult = (GeneralRailHttpResult) serviceResult;
                                if (generalHttpResult.getRESULT_OK() == generalHttpResult.getResultCode()) {
                                    if (null != generalHttpResult.getGeneralHttpDatasList()
                                            && generalHttpResult.getGeneralHttpDatasList().size() != 0) {
                                        List<GetRailHistoryLocationsData> datas = (List<GetRailHistoryLocationsData>) generalHttpResult
                                                .getGeneralHttpDatasList();
                                        dataList = datas;
                                    }
                                }
                            }
                            // Hands control to the handler's thread, which is the only place these
                            // views are touched after the request.
                            if (viewHandler != null)
                                viewHandler.sendEmptyMessage(REFRESH);
                        }
                    });
        }

    }

    /**
     * Applies the outcome of the history request to the save button and the prompt text.
     */
    public class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    // Save is enabled only if the first point has a non-empty latitude; later
                    // points are not checked.
                    if (dataList != null && dataList.size() > 0 && !TextUtils.isEmpty(dataList.get(0).getLat())) {
                        textview_save.setEnabled(true);
                        textview_save.setBackgroundResource(R.color.yellow_view);
                        textview_current_month.setText("");
                    } else {
                        textview_save.setEnabled(false);
                        textview_save.setBackgroundResource(R.color.grey_cccccc);
                        textview_current_month.setText(getResources().getString(R.string.choosedate_error6));
                    }
                    break;
            }
        }

    }

}
