/*
 * Lets the user pick an alarm time range and returns it to the caller in an extra named "time".
 * initView reads any incoming "time" extra and either switches on the all-day toggle or splits an
 * "HH:MM-HH:MM" value into the two text views and the hour and minute fields. Tapping either time
 * row records in type which end is being edited and opens a bottom popup with two NumberPickers.
 * Confirming calls setTime, which writes the chosen value and marks the end with the next-day
 * string when it does not fall after the start; the save button then builds the result from the
 * toggle and both text views.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.SwitchButton;
import com.rendalin.lingtong.ui.view.TitleBarView;

@ContentView(R.layout.activity_choose_time)
public class ChooseTimeActivity extends TitleViewActivity {
    private final String TAG = "ChooseTimeActivity";

    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;
    @ViewInject(R.id.switchbtn_time)
    private SwitchButton tipBtn;
    @ViewInject(R.id.textview_start_time)
    private TextView startTimeTextView;
    @ViewInject(R.id.layout_choose_time)
    private LinearLayout chooseTimeLayout;
    @ViewInject(R.id.textview_end_time)
    private TextView endTimeTextView;

    private View popView;
    private PopupWindow popupWindow;
    private ViewHolder viewHolder;
    private PopListener popListener;

    /**
     * Picker bounds, inclusive: hours 0 to 23 and minutes 0 to 59, so the hour picker holds 24
     * entries and the minute picker 60.
     */
    private int maxHour = 23;
    private int minHour = 0;
    private int maxMinute = 59;
    private int minMinute = 0;
    /**
     * Which end of the range the popup is editing; onClick sets it before showPop, and initPopView
     * and setTime read it.
     */
    private Type type = Type.startTime;
    private enum Type {
        startTime,
        endTime
    }

    /**
     * Numeric copies of the chosen times, so setTime can compare start and end without parsing the
     * displayed text.
     */
    private int startHour = 0;
    private int endHour = 0;
    private int startMinute = 0;
    private int endMinute = 0;

    private final int CHOOSE_TIME_REQUEST = 2001;
    /**
     * Result code passed to setResult on save; the caller receives this value rather than
     * Activity.RESULT_OK.
     */
    private final int CHOOSE_TIME_RESPONSE_SUCCESS = 2001;

    @Override
    public void init() {
        super.init();
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.rail_alarm_time));
        titleBarView.setRightViewContent(getResources().getString(R.string.save_hint));
        titleBarView.setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // With all-day on, the result is the all-day string, whatever the text views hold.
                if(tipBtn.isChecked()){
                    intent.putExtra("time", getResources().getString(R.string.rail_all_the_day));
                }else {
                    // If either time is still blank, a toast is shown and the activity stays open
                    // with no result set.
                    if(startTimeTextView.getText() == null
                            || startTimeTextView.getText().toString().isEmpty()
                            || endTimeTextView.getText() == null
                            || endTimeTextView.getText().toString().isEmpty()){
                        ToastUtils.showToast(getResources().getString(R.string.rail_time_empty));
                        return;
                    }else if(endTimeTextView.getText().toString().contains(startTimeTextView.getText().toString())){
                       intent.putExtra("time", getResources().getString(R.string.rail_all_the_day));
                    }else {
                        // Otherwise start and end are joined by "-", e.g. "08:00-18:30"; any
                        // next-day marker on the end text is kept.
                        intent.putExtra("time", startTimeTextView.getText() + "-" + endTimeTextView.getText());
                    }
                }
                setResult(CHOOSE_TIME_RESPONSE_SUCCESS, intent);
                finish();
            }
        });
    }

    private void initView(){
        // Restores an earlier selection from the "time" extra; with no such extra the toggle keeps
        // its layout state and all time fields stay at zero.
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("time") && getIntent().getExtras().getString("time") != null){
            String time = getIntent().getExtras().getString("time");
            if(getResources().getString(R.string.rail_all_the_day).equals(time)){
                tipBtn.setChecked(true);
            }else {
                // Parses "HH:MM-HH:MM", where the end may start with the next-day marker; e.g.
                // "22:00-" plus the marker and "06:30" gives start 22:00 and end 6:30, with the
                // marker stripped before the end is parsed. Any exception is swallowed, keeping
                // whatever was set before it.
                try {
                    tipBtn.setChecked(false);
                    startTimeTextView.setText(time.split("-")[0]);
                    endTimeTextView.setText(time.split("-")[1]);

                    startHour = Integer.parseInt(time.split("-")[0].split(":")[0]);
                    startMinute = Integer.parseInt(time.split("-")[0].split(":")[1]);
                    endHour = Integer.parseInt(time.split("-")[1].replace(getResources().getString(R.string.rail_next_day), "").split(":")[0]);
                    endMinute = Integer.parseInt(time.split("-")[1].replace(getResources().getString(R.string.rail_next_day), "").split(":")[1]);
                }catch (Exception e){}
            }
        }

        // The time rows are visible only while all-day is off; the listener below keeps this in
        // step with later toggles.
        if(tipBtn.isChecked()) {
            chooseTimeLayout.setVisibility(View.GONE);
        }else {
            chooseTimeLayout.setVisibility(View.VISIBLE);
        }
        tipBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                switch (view.getId()){
                    case R.id.switchbtn_time:
                        if(isChecked){
                            chooseTimeLayout.setVisibility(View.GONE);
                        }else{
                            chooseTimeLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        });
    }

    @OnClick({R.id.layout_start_time, R.id.layout_end_time})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.layout_start_time:
                type = Type.startTime;
                showPop();
                break;
            case R.id.layout_end_time:
                type = Type.endTime;
                showPop();
                break;
        }
    }

    private void showPop(){
        // The popup view, listener and view holder are built on the first open and reused
        // afterwards; only the picker contents are refreshed each time.
        if(popView == null){
            popView = LayoutInflater.from(ChooseTimeActivity.this).inflate(R.layout.pop_choose_time, null);
            if(popListener == null){
                popListener = new PopListener();
            }
            if(viewHolder == null){
                viewHolder = new ViewHolder();
                viewHolder.titleTextView = (TextView)popView.findViewById(R.id.textview_title);
                viewHolder.numberPickerFirst = (NumberPicker)popView.findViewById(R.id.numberpicker_first);
                viewHolder.numberPickerSecond = (NumberPicker)popView.findViewById(R.id.numberpicker_second);
                viewHolder.cancelTextView = (TextView)popView.findViewById(R.id.textview_cancel);
                viewHolder.affirmTextView = (TextView)popView.findViewById(R.id.textview_affirm);

                viewHolder.numberPickerFirst.setOnClickListener(popListener);
                viewHolder.numberPickerSecond.setOnClickListener(popListener);
                viewHolder.cancelTextView.setOnClickListener(popListener);
                viewHolder.affirmTextView.setOnClickListener(popListener);
            }
        }
        // Refresh the title and pickers for the current type before showing.
        initPopView();

        if(popupWindow == null){
            // The popup is created once, as wide as the window less 50dp.
            popupWindow = new PopupWindow(popView, (int)(getWindowWith() - dp2px(50)), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undo the 0.7 dimming applied when the popup opens.
                    setBackgroundAlpha(1f);
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Only shown when not already visible, so a repeated tap neither re-shows it nor dims
        // again.
        if(!popupWindow.isShowing()){
            setBackgroundAlpha(0.7f);
            popupWindow.showAtLocation(titleBarView, Gravity.BOTTOM, 0, (int)dp2px(10));
        }
    }

    private void initPopView(){
        // Sets the title for the end being edited and resets both pickers to their ranges starting
        // at minHour and minMinute.
        switch (type){
            case startTime:
                viewHolder.titleTextView.setText(getResources().getString(R.string.rail_start_time));
                initNumberPicker(minHour, minMinute);
                break;
            case endTime:
                viewHolder.titleTextView.setText(getResources().getString(R.string.rail_end_time));
                initNumberPicker(minHour, minMinute);
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same name and give the lowest value each picker
     * shows. Each display array has max - min + 1 entries, e.g. 23 - 0 + 1 = 24 hours, so it
     * covers every value in the picker's range.
     */
    private void initNumberPicker(int startHour, int startMin){
        viewHolder.numberPickerFirst.setMaxValue(maxHour);
        viewHolder.numberPickerFirst.setMinValue(startHour);
        String[] hourString = new String[maxHour - startHour + 1];
        dataChange(hourString, getResources().getString(R.string.rail_hour_), startHour);
        viewHolder.numberPickerFirst.setDisplayedValues(hourString);

        viewHolder.numberPickerSecond.setMaxValue(maxMinute);
        viewHolder.numberPickerSecond.setMinValue(startMin);
        String[] minuteString = new String[maxMinute - startMin + 1];
        dataChange(minuteString, getResources().getString(R.string.rail_min), startMin);
        viewHolder.numberPickerSecond.setDisplayedValues(minuteString);
    }

    /**
     * Rebuilds only the minute picker, from startMin up to maxMinute.
     */
    private void initNubmerMinute(int startMin){
        viewHolder.numberPickerSecond.setMaxValue(maxMinute);
        viewHolder.numberPickerSecond.setMinValue(startMin);
        String[] minuteString = new String[maxMinute - startMin + 1];
        dataChange(minuteString, getResources().getString(R.string.rail_min), startMin);
        viewHolder.numberPickerSecond.setDisplayedValues(minuteString);
    }

    //改变NumberPicker的值
    private void dataChange(String [] stringArray, String string, int begin) {
        // Fills the array with consecutive values from begin, zero-padded below 10 and followed by
        // the unit suffix; e.g. begin 8 gives "08", "09", "10" and so on, each with the suffix.
        for (int i = 0; i < stringArray.length; i++) {
            stringArray[i] = (begin < 10 ? "0" + begin : begin) + string;
            begin++;
        }
    }

    private void setTime(){
        // The first picker holds the hour and the second the minute; their raw values are read,
        // not the displayed strings.
        int startT = viewHolder.numberPickerFirst.getValue();
        int endT = viewHolder.numberPickerSecond.getValue();
        switch (type){
            case startTime:
                // Formats as zero-padded "HH:MM", e.g. 7 and 5 give "07:05", and updates the
                // matching numeric fields.
                startTimeTextView.setText((startT < 10 ? "0" + startT : startT) + ":"
                        + (endT < 10 ? "0" + endT : endT));
                startHour = startT;
                startMinute = endT;
                break;
            case endTime:
                endTimeTextView.setText((startT < 10 ? "0" + startT : startT) + ":"
                        + (endT < 10 ? "0" + endT : endT));
                endHour = startT;
                endMinute = endT;
                break;
        }

        // Once both ends are set, the end gets the next-day marker prefix when it does not fall
        // after the start: 22:00 to 06:00 (greater start hour) and 08:30 to 08:30 (same hour,
        // start minute not less) both get it, while 08:00 to 18:00 has any marker removed. The
        // contains checks stop the marker being added twice.
        if(startTimeTextView.getText() != null && !startTimeTextView.getText().toString().trim().isEmpty()
                && endTimeTextView.getText() != null && ! endTimeTextView.getText().toString().trim().isEmpty()){
            if(startHour > endHour){
                if(!endTimeTextView.getText().toString().contains(getResources().getString(R.string.rail_next_day))) {
                    endTimeTextView.setText(getResources().getString(R.string.rail_next_day) + endTimeTextView.getText());
                }
            }else if(startHour == endHour && startMinute >= endMinute){
                if(!endTimeTextView.getText().toString().contains(getResources().getString(R.string.rail_next_day))) {
                    endTimeTextView.setText(getResources().getString(R.string.rail_next_day) + endTimeTextView.getText());
                }
            }else {
                endTimeTextView.setText(endTimeTextView.getText().toString().replace(getResources().getString(R.string.rail_next_day), ""));
            }
        }
    }

    private void dismissPop(){
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Holds the popup's views, looked up once in showPop.
     */
    class ViewHolder{
        private TextView titleTextView;
        private NumberPicker numberPickerFirst;
        private NumberPicker numberPickerSecond;
        private TextView cancelTextView;
        private TextView affirmTextView;
    }

    /**
     * Cancel closes the popup without changes; confirm closes it and then applies the picker
     * values through setTime.
     */
    class PopListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.textview_cancel:
                    dismissPop();
                    break;
                case R.id.textview_affirm:
                    dismissPop();
                    setTime();
                    break;
            }
        }
    }
}
