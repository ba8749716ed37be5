/*
 * Shows a device's working time over a chosen date range: a row of hour labels, a statistics
 * chart, and total, valid and invalid working time. init builds the labels and chart and sets the
 * default range from the first of the current month to today. onResume and a saved range both call
 * getElectronicMonthly, whose callback stores the response in data and posts REFRESH_CHART to
 * viewHandler, which then runs refreshChart. A bottom popup holding a ChooseDateView edits the
 * range. Its edits reach starttime and endtime only on a valid save, and closing, cancelling or
 * dismissing resets the picker to those two fields; calendar, starttime, endtime, viewHolder and
 * startTimeSelected are the state these paths share.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.view.ChooseDateView;
import com.rendalin.lingtong.ui.view.DeviceStageWorkTimeStatisticsView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The xUtils annotations bind this layout and the annotated view fields; initView uses
 * textviewTopLayout, textviewBottomLayout and chartLayout directly, so they must be bound before
 * init runs.
 */
@ContentView(R.layout.activity_device_stage_work_time_detail)
public class DeviceStageWorkTimeDetailActivity extends TitleViewActivity {
    private final  String                              TAG            = "StageWorkTimeDetail";
    @ViewInject(R.id.layout_chart)
    private        LinearLayout                        chartLayout;
    @ViewInject(R.id.textview_date_top)
    private        TextView                            dateTopTextView;
    @ViewInject(R.id.textview_statistics_top)
    private        TextView                            statisticsTopTextView;
    @ViewInject(R.id.textview_time_detail)
    private        TextView                            timeDetailTextView;
    @ViewInject(R.id.textview_total_working_time_content)
    private        TextView                            totalWorkingTimeTextView;
    @ViewInject(R.id.textview_valid_working_time_content)
    private        TextView                            validWorkingTimeTextView;
    @ViewInject(R.id.textview_invalid_working_time_content)
    private        TextView                            invalidWorkingTimeTextView;
    @ViewInject(R.id.layout_textview_top)
    private        LinearLayout                        textviewTopLayout;
    @ViewInject(R.id.layout_textview_bottom)
    private        LinearLayout                        textviewBottomLayout;
    @ViewInject(R.id.layout_time_top)
    private        View                                timeTopLayout;
    @ViewInject(R.id.layout_time_bottom)
    private        View                                timeBottomLayout;
    /**
     * Created once in initView and added to chartLayout; each refresh hands it the latest data and
     * redraws it.
     */
    private        DeviceStageWorkTimeStatisticsView   stageWorkTimeStatisticsView;
    /**
     * Last response of the expected type; a failed or differently typed response leaves the
     * previous value here, so the next refresh shows the old figures.
     */
    private        GetDeviceElectronicMonthlyData      data;
    private        ViewHandler                         viewHandler;
    /**
     * Message code that viewHandler maps to refreshChart.
     */
    private final  int                                 REFRESH_CHART  = 1001;
    //----------------------------选择时间-------------
    private        View chooseDatePop;
    /**
     * Built again on every showPop call around the same inflated chooseDatePop view.
     */
    private        PopupWindow                         chooseDatePopupWindow;
    private        PopupWindowListener                 popClickListener;
    private        Calendar                            calendar;
    private        SimpleDateFormat                    sdf;
    /**
     * Holds a Calendar weekday constant, 1 for Sunday through 7 for Saturday; -1 means it has not
     * been read yet.
     */
    private        int                                 firstDayOfWeek = -1;//第一天星期几
    /**
     * Committed range start, used for the request and the header text; changed only in initView
     * and on a valid save.
     */
    private        Day                                 starttime;
    private        Day                                 endtime;
    /**
     * Indexed from Sunday at 0, so a Calendar weekday constant minus one gives its label.
     */
    private        String[]                             dayOfWeek = {"日","一","二","三","四","五","六"};
    //当前选的是开始时间还是结束时间，true：开始时间，false:结束时间。
    private        boolean                             startTimeSelected;
    /**
     * Passed to ChooseDateView.setMaxRange as the longest range the picker accepts.
     */
    private final int                         maxRange       = 31;

    /**
     * Sets up the title bar first, then the content views, the chart and the default range.
     */
    @Override
    public void init() {
        super.init();
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.stage_work_time_detail));
    }

    /**
     * Creates the handler once, fills both hour rows, adds the chart, and sets the default range
     * to the first of this month through today.
     */
    private void initView() {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
        // Steps i through 0, 2, ..., 24, giving 13 labels per row; weight 1 with zero width makes
        // them share the row width evenly, so they sit above and below the chart's hour columns.
        for (int i = 0; i <= 24; i=i+2) {
            //--------------------
            TextView topTextView = (TextView)LayoutInflater.from(this).inflate(R.layout.item_device_stage_work_time_statistics_textview,null);
            // Pads single digits to two: i = 4 gives "04", i = 12 gives "12".
            topTextView.setText((i<10?"0":"")+i);
            LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
            if(topParams!=null && topTextView!=null){
                topParams.weight = 1;
                topTextView.setLayoutParams(topParams);
                topTextView.setTextColor(getResources().getColor(R.color.white));
                textviewTopLayout.addView(topTextView);
            }
            //-----------------------
            TextView textView = (TextView)LayoutInflater.from(this).inflate(R.layout.item_device_stage_work_time_statistics_textview,null);
            textView.setText((i<10?"0":"")+i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
            if(params!=null && textView!=null){
                params.weight = 1;
                textView.setLayoutParams(params);
                textView.setTextColor(getResources().getColor(R.color.black));
                textviewBottomLayout.addView(textView);
            }
        }
        if (stageWorkTimeStatisticsView == null) {
            // data is still null here on first creation, so the chart starts empty until
            // refreshChart passes it a response.
            stageWorkTimeStatisticsView = new DeviceStageWorkTimeStatisticsView(this, data);
            chartLayout.addView(stageWorkTimeStatisticsView);
        }
        if (calendar == null) {
            calendar = Calendar.getInstance(java.util.Locale.CHINA);
        }
       // The clone keeps calendar on today while firstDay moves to day 1, so that day's weekday
       // can be read.
       Calendar firstDay = (Calendar) calendar.clone();
       firstDay.set(Calendar.DATE, calendar.getMinimum(Calendar.DATE));
       // Calendar.MONTH is zero-based and is kept that way in Day; setTime and the popup labels
       // add 1 when showing it. If today is the 15th, the range covers days 1 to 15 of this month.
       starttime = new Day(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.getMinimum(Calendar.DATE),firstDay.get(Calendar.DAY_OF_WEEK),false);
       endtime = new Day(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),calendar.get(Calendar.DAY_OF_WEEK),false);
        setTime();
    }

    /**
     * Requests the data again on every resume, so returning to the screen reloads the current
     * range.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getElectronicMonthly();
    }

    /**
     * Fills the three time fields and the chart from data, or blanks the fields when there is no
     * data yet.
     */
    private void refreshChart(){
        if (stageWorkTimeStatisticsView != null) {
            // The chart's left and right parts take the widths of the date and statistics headings
            // so its columns line up with them. getWidth returns 0 before layout, so a width that
            // is still 0 is tried again on the next refresh.
            if(stageWorkTimeStatisticsView.getLeftPartWidth()==0) {
                stageWorkTimeStatisticsView.setLeftPartWidth(dateTopTextView.getWidth());
            }
            if(stageWorkTimeStatisticsView.getRightPartWidth()==0) {
                stageWorkTimeStatisticsView.setRightPartWidth(statisticsTopTextView.getWidth());
            }
        }
        if (data != null) {
            // Each of the three times goes through the shared helper, which sets the text and its
            // size on the given view.
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(this, totalWorkingTimeTextView, data.getWorkTime().getTime());
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(this, validWorkingTimeTextView, data.getWorkTime().getEffectTime());
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(this, invalidWorkingTimeTextView, data.getWorkTime().getLazyTime());

            if (stageWorkTimeStatisticsView != null) {
                stageWorkTimeStatisticsView.setData(data);
                stageWorkTimeStatisticsView.invalidate();
            }
        } else {
            CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(totalWorkingTimeTextView);
            CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(validWorkingTimeTextView);
            CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(invalidWorkingTimeTextView);
        }
    }

    /**
     * xUtils binds this handler to the date row, which opens the range picker.
     */
    @OnClick({
            R.id.layout_choose_date
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_choose_date:
                showPop();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the committed range into the header. For example, start month 2 and day 1 become "3"
     * plus the month string plus "1" plus the day string, then " - ", then the end date in the
     * same form.
     */
    private void setTime() {
        if (starttime != null && endtime != null) {
            this.timeDetailTextView.setText(String.format("%s%s%s%s - %s%s%s%s", starttime.getMonth() + 1, getResources().getString(R.string.choosedate_month), starttime.getDay(), getResources().getString(R.string.choosedate_day), endtime.getMonth() + 1, getResources().getString(R.string.choosedate_month), endtime.getDay(), getResources().getString(R.string.choosedate_day)));
        }
    }

    /**
     * Does nothing when either end of the range or the selected terminal is missing. Otherwise it
     * sends both Day strings and the terminal's car id.
     */
    private void getElectronicMonthly() {
        if (starttime != null && endtime != null && Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            Service.getInstance().getDeviceElectronicMonthly(null, starttime.toString(), endtime.toString(), Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {
                    // Only a GeneralRailHttpResult carrying GetDeviceElectronicMonthlyData
                    // replaces data; any other result keeps the previous one.
                    if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
                        GeneralRailHttpResult httpResult = (GeneralRailHttpResult) serviceResult;
                        if (httpResult.getGeneralHttpData() != null && httpResult.getGeneralHttpData() instanceof GetDeviceElectronicMonthlyData) {
                            data = (GetDeviceElectronicMonthlyData) httpResult.getGeneralHttpData();
                        }
                    }
                    // The refresh is posted even when the result was unusable, so the fields show
                    // the old data or stay blank. The view work runs in handleMessage on the
                    // thread whose looper viewHandler was created with.
                    if (viewHandler != null) {
                        viewHandler.sendEmptyMessage(REFRESH_CHART);
                    }
                }
            });
        }
    }

    /**
     * Drops unsaved picks: the popup closes and the picker goes back to the committed start and
     * end.
     */
    private void close() {
        dimissPop();
        if (viewHolder != null && viewHolder.chooseDateView != null) {
            viewHolder.chooseDateView.setStartTime(starttime);
            viewHolder.chooseDateView.setEndTime(endtime);
        }
    }

    /**
     * Reads the picker's current start rather than the committed field, so the label follows each
     * tap before saving.
     */
    private void setPopStartTime() {
        if (viewHolder != null && viewHolder.chooseDateView != null && viewHolder.chooseDateView.getStartTime() != null && viewHolder.starttimeText != null) {
            viewHolder.starttimeText.setText(String.format("%s%s%s%s", viewHolder.chooseDateView.getStartTime().getMonth() + 1, getResources().getString(R.string.choosedate_month), viewHolder.chooseDateView.getStartTime().getDay(), getResources().getString(R.string.choosedate_day)));
        }
    }

    private void setPopEndTime() {
        if (viewHolder != null && viewHolder.chooseDateView != null && viewHolder.chooseDateView.getEndTime() != null && viewHolder.endtimeText != null) {
            viewHolder.endtimeText.setText(String.format("%s%s%s%s", viewHolder.chooseDateView.getEndTime().getMonth() + 1, getResources().getString(R.string.choosedate_month), viewHolder.chooseDateView.getEndTime().getDay(), getResources().getString(R.string.choosedate_day)));
        }
    }

    /**
     * Runs on every popup opening. It shows the month, fills the weekday headers, gives the picker
     * its own copy of calendar, attaches the listeners once, and starts in start-time mode.
     */
    private void initChooseDatePop() {
        if (calendar == null) {
            calendar = Calendar.getInstance(java.util.Locale.CHINA);
        }
        if (sdf == null) {
            sdf = new SimpleDateFormat(getResources().getString(R.string.choosedate_format));
        }
        if (sdf != null && calendar != null && viewHolder != null && viewHolder.currentMonthText != null) {
            viewHolder.currentMonthText.setText(sdf.format(calendar.getTime()));
        }
        if (calendar != null) {
            // Re-read on each opening from calendar, whose locale decides the first weekday.
            firstDayOfWeek = calendar.getFirstDayOfWeek();
        }
        // The header is filled only while its first cell is still empty, so this happens once per
        // inflated popup.
        if (-1 != firstDayOfWeek && viewHolder!=null && viewHolder.firstInWeekText.getText()!=null &&viewHolder.firstInWeekText.getText().toString().isEmpty()) {
           if(viewHolder.firstInWeekText!=null) {
               // Rotates the labels to start at the locale's first weekday. With firstDayOfWeek 2
               // (Monday) the indices are 1 through 6, then 7 % 7 = 0, giving 一 to 六 then 日; with
               // 1 they run 0 through 6.
               viewHolder.firstInWeekText.setText(dayOfWeek[(firstDayOfWeek- 1) % 7]);
           }
            if (viewHolder.secondInWeekText !=null){
                viewHolder.secondInWeekText.setText(dayOfWeek[(firstDayOfWeek+1- 1) % 7]);
            }
            if (viewHolder.thirdInWeekText !=null){
                viewHolder.thirdInWeekText.setText(dayOfWeek[(firstDayOfWeek+2- 1) % 7]);
            }
            if (viewHolder.fourthInWeekText !=null){
                viewHolder.fourthInWeekText.setText(dayOfWeek[(firstDayOfWeek+3- 1) % 7]);
            }
            if (viewHolder.fifthInWeekText !=null){
                viewHolder.fifthInWeekText.setText(dayOfWeek[(firstDayOfWeek+4-1) % 7]);
            }
            if (viewHolder.sixthInWeekText !=null){
                viewHolder.sixthInWeekText.setText(dayOfWeek[(firstDayOfWeek+5-1) % 7]);
            }
            if (viewHolder.seventhInWeekText !=null){
                viewHolder.seventhInWeekText.setText(dayOfWeek[(firstDayOfWeek+6-1) % 7]);
            }
        }
        if (viewHolder != null && viewHolder.chooseDateView != null && calendar != null) {
            // Passes a clone, so the picker cannot move the activity's calendar; changeMonth and
            // the dismiss listener move calendar and pass a fresh clone.
            viewHolder.chooseDateView.setCalendar((Calendar) calendar.clone());
            if (viewHolder.chooseDateView.getOnDaySelectedListener() == null) {
                viewHolder.chooseDateView.setOnDaySelectedListener(new ChooseDateView.OnDaySelectedListener() {
                    @Override
                    public void onClick(int position) {
                        // Ignores -1 and any position beyond the picker's day list.
                        if (-1 != position && viewHolder != null && viewHolder.chooseDateView != null && viewHolder.chooseDateView.getDayList() != null && viewHolder.chooseDateView.getDayList().size() > 0 && viewHolder.chooseDateView.getDayList().size() > position) {
                            // startTimeSelected, set through setSelected, decides which end of the
                            // range the tapped day replaces.
                            if (startTimeSelected) {//开始时间部分
                                if (viewHolder.chooseDateView.getDayList() != null && -1 != position && viewHolder.chooseDateView.getDayList().size() > position) {
                                    viewHolder.chooseDateView.setStartTime(viewHolder.chooseDateView.getDayList().get(position));
                                }
                                setPopStartTime();
                            } else {//结束时间部分
                                if (viewHolder.chooseDateView.getDayList() != null && -1 != position && viewHolder.chooseDateView.getDayList().size() > position) {
                                    viewHolder.chooseDateView.setEndTime(viewHolder.chooseDateView.getDayList().get(position));
                                }
                                setPopEndTime();
                            }
                            viewHolder.chooseDateView.invalidate();
                        }
                    }
                });
            }
            // Picker errors reach the user as a toast with the picker's own message.
            if (viewHolder.chooseDateView.getErrorListener() == null) {
                viewHolder.chooseDateView.setErrorListener(new ChooseDateView.ErrorListener() {
                    @Override
                    public void error(String reason) {
                        if (reason != null) {
                            showToast(reason);
                        }
                    }
                });
            }
            viewHolder.chooseDateView.setMaxRange(maxRange);
        }
        // Each opening starts with the start date as the field being edited.
        setSelected(true);
    }

    /**
     * Changes the mode flag and the underlines together; the yellow line marks the date that the
     * next tap will change.
     */
    private void setSelected(boolean selected) {
        synchronized (this) {
          this.startTimeSelected = selected;
            if (viewHolder != null && viewHolder.startTimeLine != null && viewHolder.endTimeLine != null) {
                if (selected) {
                    viewHolder.startTimeLine.setBackgroundColor(getResources().getColor(R.color.yellow));
                    viewHolder.endTimeLine.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    viewHolder.startTimeLine.setBackgroundColor(getResources().getColor(R.color.white));
                    viewHolder.endTimeLine.setBackgroundColor(getResources().getColor(R.color.yellow));
                }
            }
        }
    }

    /**
     * Moves calendar by the given number of months (-1 or 1 here) and shows that month in the
     * picker.
     */
    private void changeMonth(int month) {
        if (calendar != null) {
            // Setting the day to 1 first keeps the month from overflowing. From January 31, adding
            // one month without it would give February 31, which rolls forward into March.
            calendar.set(Calendar.DATE, calendar.getMinimum(Calendar.DATE));
            // Calendar is lenient by default, so month 11 + 1 becomes January of the next year and
            // 0 - 1 becomes December of the previous year.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + month);
        }
        if (sdf != null && calendar != null && viewHolder != null && viewHolder.currentMonthText != null) {
            viewHolder.currentMonthText.setText(sdf.format(calendar.getTime()));
        }
        if (viewHolder != null && viewHolder.chooseDateView != null && calendar != null) {
            viewHolder.chooseDateView.setCalendar((Calendar) calendar.clone());
            viewHolder.chooseDateView.invalidate();
        }
    }

    /**
     * The first call inflates the popup, fills viewHolder and wires the buttons; later calls reuse
     * those views. Every call then loads the committed range into the picker and shows a new
     * window.
     */
    private void showPop() {
        if (chooseDatePop == null) {
            chooseDatePop = LayoutInflater.from(this).inflate(R.layout.pop_choose_date_device_work_time_detail, null);
            if (popClickListener == null) {
                popClickListener = new PopupWindowListener();
            }
            viewHolder = new ViewHolder();
            if (viewHolder != null) {
                viewHolder.starttimeText = (TextView) chooseDatePop.findViewById(R.id.textview_starttime);
                viewHolder.endtimeText = (TextView) chooseDatePop.findViewById(R.id.textview_endtime);
                viewHolder.currentMonthText = (TextView) chooseDatePop.findViewById(R.id.textview_current_month);
                viewHolder.chooseDateView = (ChooseDateView) chooseDatePop.findViewById(R.id.chooseDateView);
                viewHolder.startTimeLine = chooseDatePop.findViewById(R.id.view_starttime);
                viewHolder.endTimeLine = chooseDatePop.findViewById(R.id.view_endtime);
                //week
                viewHolder.firstInWeekText = (TextView)chooseDatePop.findViewById(R.id.textview_week_first);
                viewHolder.secondInWeekText = (TextView)chooseDatePop.findViewById(R.id.textview_week_second);
                viewHolder.thirdInWeekText = (TextView)chooseDatePop.findViewById(R.id.textview_week_third);
                viewHolder.fourthInWeekText = (TextView)chooseDatePop.findViewById(R.id.textview_week_fourth);
                viewHolder.fifthInWeekText = (TextView)chooseDatePop.findViewById(R.id.textview_week_fifth);
                viewHolder.sixthInWeekText = (TextView)chooseDatePop.findViewById(R.id.textview_week_sixth);
                viewHolder.seventhInWeekText = (TextView)chooseDatePop.findViewById(R.id.textview_week_seventh);
                //-----------
                viewHolder.layout_starttime = chooseDatePop.findViewById(R.id.layout_starttime);
                viewHolder.layout_endtime = chooseDatePop.findViewById(R.id.layout_endtime);
                viewHolder.textview_close = chooseDatePop.findViewById(R.id.textview_close);
                viewHolder.textview_pre_month = chooseDatePop.findViewById(R.id.textview_pre_month);
                viewHolder.textview_next_month = chooseDatePop.findViewById(R.id.textview_next_month);
                viewHolder.textview_cancel = chooseDatePop.findViewById(R.id.textview_cancel);
                viewHolder.textview_save = chooseDatePop.findViewById(R.id.textview_save);
            }
            // One shared listener serves all seven popup buttons and tells them apart by view id.
            if (popClickListener != null) {
                if (viewHolder.layout_starttime != null) {
                    viewHolder.layout_starttime.setOnClickListener(popClickListener);
                }
                if (viewHolder.layout_endtime != null) {
                    viewHolder.layout_endtime.setOnClickListener(popClickListener);
                }
                if (viewHolder.textview_close != null) {
                    viewHolder.textview_close.setOnClickListener(popClickListener);
                }
                if (viewHolder.textview_pre_month != null) {
                    viewHolder.textview_pre_month.setOnClickListener(popClickListener);
                }
                if (viewHolder.textview_next_month != null) {
                    viewHolder.textview_next_month.setOnClickListener(popClickListener);
                }
                if (viewHolder.textview_cancel != null) {
                    viewHolder.textview_cancel.setOnClickListener(popClickListener);
                }
                if (viewHolder.textview_save != null) {
                    viewHolder.textview_save.setOnClickListener(popClickListener);
                }
            }
        }
        initChooseDatePop();
        // Loads the committed range into the picker so each opening starts from the saved range,
        // not from the last unsaved taps.
        if (starttime != null && viewHolder.chooseDateView != null) {
            viewHolder.chooseDateView.setStartTime(starttime);
        }
        if (endtime != null && viewHolder.chooseDateView != null) {
            viewHolder.chooseDateView.setEndTime(endtime);
        }
        setPopStartTime();
        setPopEndTime();
        // Full width and content height, anchored to the bottom by showAtLocation below.
        chooseDatePopupWindow = new PopupWindow(chooseDatePop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chooseDatePopupWindow.setAnimationStyle(R.style.BottomSlideAnimation);
        chooseDatePopupWindow.setOutsideTouchable(false);
        chooseDatePopupWindow.setTouchable(true);
        // Runs on every way the popup closes. It undims the window, moves calendar back to the
        // committed start's month so the next opening shows it, and resets the picker and labels
        // to the committed range.
        chooseDatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                if (viewHolder != null && viewHolder.chooseDateView != null) {
                    if (calendar != null && starttime != null) {
                        // Day 1 is set before the year and month for the same overflow reason as
                        // in changeMonth.
                        calendar.set(Calendar.DATE, calendar.getMinimum(Calendar.DATE));
                        calendar.set(Calendar.YEAR, starttime.getYear());
                        calendar.set(Calendar.MONTH, starttime.getMonth());
                    }
                    viewHolder.chooseDateView.setCalendar((Calendar) calendar.clone());
                }
                if (viewHolder != null && viewHolder.chooseDateView != null) {
                    viewHolder.chooseDateView.setStartTime(starttime);
                    viewHolder.chooseDateView.setEndTime(endtime);
                }
                setPopStartTime();
                setPopEndTime();
            }
        });
        chooseDatePopupWindow.setFocusable(true);
        chooseDatePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (!chooseDatePopupWindow.isShowing()) {
            // Dims the activity while the popup is open; the dismiss listener sets it back to 1.
            setBackgroundAlpha(0.7f);
            chooseDatePopupWindow.showAtLocation(timeDetailTextView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Dismisses only a showing popup, so the dismiss listener cannot run twice.
     */
    private void dimissPop() {
        if (chooseDatePopupWindow != null && chooseDatePopupWindow.isShowing()) {
            chooseDatePopupWindow.dismiss();
        }
    }

    /**
     * While the popup is showing, any touch that reaches the activity closes it and is consumed,
     * so the views underneath never see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean returnFlag;
        if (chooseDatePopupWindow != null && chooseDatePopupWindow.isShowing()) {
            chooseDatePopupWindow.dismiss();//返回pop得时候，不再执行父类的代码了
            returnFlag = true;
        } else {
            returnFlag = super.dispatchTouchEvent(ev);
        }
        return returnFlag;
    }

    /**
     * A back key press closes a showing popup and is consumed; back key releases and every other
     * key go on to the superclass.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean returnFlag;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (chooseDatePopupWindow != null && chooseDatePopupWindow.isShowing()) {
                chooseDatePopupWindow.dismiss();//返回pop得时候，不再执行父类的代码了
                returnFlag = true;
            } else {
                returnFlag = super.dispatchKeyEvent(event);
            }
        } else {
            returnFlag = super.dispatchKeyEvent(event);
        }
        return returnFlag;
    }

    /**
     * Handles every popup button by view id and ignores clicks once the activity is finishing.
     */
    class PopupWindowListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isFinishing()) {
                switch (v.getId()) {
                    case R.id.layout_starttime:
                        setSelected(true);
                        break;
                    case R.id.layout_endtime:
                        setSelected(false);
                        break;
                    case R.id.textview_close:
                        close();
                        break;
                    case R.id.textview_pre_month:
                        changeMonth(-1);
                        break;
                    case R.id.textview_next_month:
                        changeMonth(1);
                        break;
                    case R.id.textview_cancel:
                        close();
                        break;
                    case R.id.textview_save:
                        // Saving needs both ends picked. A range the picker reports as valid
                        // becomes the committed range, updates the header and requests new data;
                        // otherwise the picker goes back to the committed range. The popup closes
                        // either way.
                        if (viewHolder != null && viewHolder.chooseDateView != null && viewHolder.chooseDateView.getStartTime() != null && viewHolder.chooseDateView.getEndTime() != null && timeDetailTextView != null) {
                            if (viewHolder.chooseDateView.isValid()) {
                                starttime = viewHolder.chooseDateView.getStartTime();
                                endtime = viewHolder.chooseDateView.getEndTime();
                                setTime();
                                // The new data arrives through the callback and viewHandler, so
                                // the chart updates later, not here.
                                getElectronicMonthly();
                            } else {
                                viewHolder.chooseDateView.setStartTime(starttime);//如果不合法，那么需要恢复成上一次的设置。
                                viewHolder.chooseDateView.setEndTime(endtime);
                            }
                        }
                        // starttime and endtime are already updated at this point, so the dismiss
                        // listener moves calendar to the newly saved start month.
                        dimissPop();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Turns REFRESH_CHART messages into refreshChart calls; it ignores any other code.
     */
    class ViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_CHART:
                    refreshChart();
                    break;
            }
        }
    }

    /**
     * Stays null until the first showPop, which is why every method that touches popup views
     * checks it first.
     */
    private ViewHolder viewHolder;

    /**
     * Holds the popup's views, found once right after inflation and reused on each later opening.
     */
    class ViewHolder {
        private View     startTimeLine; //开始时间底部横线
        private View     endTimeLine;  //结束时间底部横线
        private View     layout_starttime;
        private View     layout_endtime;
        private View     textview_close;
        private View     textview_pre_month;
        private View     textview_next_month;
        private View     textview_cancel;
        private View     textview_save;
        private TextView currentMonthText;
        private TextView starttimeText;
        private TextView endtimeText;
        private ChooseDateView chooseDateView;
        private TextView firstInWeekText;
        private TextView secondInWeekText;
        private TextView thirdInWeekText;
        private TextView fourthInWeekText;
        private TextView fifthInWeekText;
        private TextView sixthInWeekText;
        private TextView seventhInWeekText;
    }
}
