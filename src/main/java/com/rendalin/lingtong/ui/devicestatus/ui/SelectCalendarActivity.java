/*
 * Lets the user pick one start day from a pinned-header list of the current month and the eleven
 * before it. Tapping save returns that day in the "startTime" extra with RESULT_OK. The adapter
 * reports picks through selected, which shows the date text, pushes the start day into each
 * visible month view and posts REFRESH. The handler then enables or disables save. A day passed in
 * the "today" extra is preselected the same way, and the title bar's right button closes without
 * setting a result.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.SelectCalendarAdapter;
import com.rendalin.lingtong.ui.entity.CalendarData;
import com.rendalin.lingtong.ui.entity.Day;
import com.rendalin.lingtong.ui.view.ChooseDateView;
import com.rendalin.lingtong.ui.view.PinnedHeaderListView;
import com.rendalin.lingtong.ui.view.TitleBarView;

import io.vov.vitamio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@ContentView(com.fenlezo.zhihuihezi.R.layout.activity_select_calendar)
public class SelectCalendarActivity extends TitleViewActivity implements
		SelectCalendarAdapter.ChooseDataListenter {

	@ViewInject(com.fenlezo.zhihuihezi.R.id.listview)
	PinnedHeaderListView listview;

	@ViewInject(com.fenlezo.zhihuihezi.R.id.textview_save)
	TextView textview_save;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.title_view)
	TitleBarView title_view;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.textview_starttime)
	TextView textview_starttime;

	private SelectCalendarAdapter customAdapter;
	/**
	 * Longest allowed range in days, placed inside the error text for code 0.
	 */
	private final int maxRange = 31;
	/**
	 * Filled by setdata before initView hands this same list to the adapter.
	 */
	private List<CalendarData> data = new ArrayList<CalendarData>();
	private SimpleDateFormat sdf;


	private final int REFRESH = 1001;
	private Calendar calendar;

	private Day today = null;
	@Override
	public void init() {
		// setdata must fill data before initView builds the adapter, and initIntent comes last
		// because selected needs the list, adapter and handler in place.
		initTitleBar();
		setdata();
		initView();
		initIntent();
	}
	// 从意图中读取预选日期
	private void initIntent(){
		if(getIntent() != null
				&& getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("today")){
			today = (Day) getIntent().getExtras().getSerializable("today");
			selected(today);
		}
	}

	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(com.fenlezo.zhihuihezi.R.string.select_date));
	}

	private ViewHandler viewHandler;

	private void initView() {
		if (viewHandler == null) {
			// The handler must exist before initIntent calls selected; otherwise a preselected day
			// could not enable save.
			viewHandler = new ViewHandler();
		}
		View HeaderView = LayoutInflater.from(this).inflate(
				com.fenlezo.zhihuihezi.R.layout.listview_item_header, listview, false);
		listview.setPinnedHeader(HeaderView);
		customAdapter = new SelectCalendarAdapter(this, data);
		listview.setAdapter(customAdapter);
		listview.setOnScrollListener(customAdapter);
		customAdapter.setChooseDataListener(this);

		title_view.setRightViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 生成最近12个月的日历数据
	 */
	private void setdata(){
		// This builds twelve months, newest first. The month wraps into earlier years: from
		// February (MONTH 1), i = 3 moves back to November of the year before.
		for (int i = 0; i < 12; i++) {
			// A fresh instance per month, so each offset counts back from the current month rather
			// than from the previous pass.
			calendar = Calendar.getInstance(Locale.CHINA);
			CalendarData cal = new CalendarData();
			if(sdf == null){
               // The title format comes from a string resource and is built only on the first
               // pass.
               sdf = new SimpleDateFormat(getResources().getString(com.fenlezo.zhihuihezi.R.string.choosedate_format));
			}
			calendar.add(Calendar.MONTH, -i);
			cal.setCalendar(calendar);
			if(sdf != null && calendar != null) {
				cal.setTitle(sdf.format(calendar.getTime()));
			}
			data.add(cal);
		}

	}
	private Day starttime;
	@Override
	public void selected(Day starttime) {
		// Kept for the save result and for the handler's enabled check.
		this.starttime = starttime;
		String startText = "";
		// getMonth is zero-based: 2 gives "03" here and 10 gives "11"; the day is not padded.
		if(starttime.getMonth() + 1 < 10){
			startText = starttime.getYear() + "年0"
					+ (starttime.getMonth() + 1) + "月"
					+ starttime.getDay() + "日";
		}else{
			startText = starttime.getYear() + "年"
					+ (starttime.getMonth() + 1) + "月"
					+ starttime.getDay() + "日";
		}
		textview_starttime
				.setText(startText);


		// Only rows currently laid out are children; each visible month view gets the start day
		// and has its end day cleared.
		for (int j = 0; j < listview.getChildCount(); j++) {
			LinearLayout layout = (LinearLayout)listview.getChildAt(j);
			TextView title = (TextView) layout.findViewById(android.support.v4.R.id.title);
			ChooseDateView chooseDateView = (ChooseDateView) layout.findViewById(com.fenlezo.zhihuihezi.R.id.chooseDateView);
			if(title.getText().equals(startText)) {
			   chooseDateView.setStartTime(starttime);
			}
				chooseDateView.setStartTime(starttime);
				chooseDateView.setEndTime(null);
				chooseDateView.invalidate();
		}
		customAdapter.notifyDataSetChanged();
		if(viewHandler != null){
			// The save button state is set later from the handler queue, after this call returns.
			viewHandler.sendEmptyMessage(REFRESH);
		}

	}

	@Override
	public void selected(Day starttime,Day endtime) {

	}

	@OnClick({com.fenlezo.zhihuihezi.R.id.textview_save})
	public void clickBtn(View view) {
		switch (view.getId()) {
		case com.fenlezo.zhihuihezi.R.id.textview_save:
				Intent intent = getIntent();
				// starttime is the last day passed to selected, or null if none was.
				intent.putExtra("startTime", starttime);
				setResult(RESULT_OK, intent);
				finish();

			break;
		default:
			break;
		}
	}

	@Override
	public void clean(Day starttime) {
		if(starttime != null)
		textview_starttime
				.setText(starttime.getYear() + "年"
						+ (starttime.getMonth() + 1) + "月"
						+ starttime.getDay() + "日");
	}
	@Override
	public void error(int i){
		// Code 0 reports going past maxRange days and code 1 shows a separate message; other codes
		// show nothing.
		if(i == 0){
			showToast(getResources().getString(com.fenlezo.zhihuihezi.R.string.choosedate_error8) + maxRange +getResources().getString(com.fenlezo.zhihuihezi.R.string.choosedate_error7));
		}
		if(i == 1){
			showToast(getResources().getString(com.fenlezo.zhihuihezi.R.string.choosedate_error5));
		}
	}

	public class ViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				// Save is usable only once a start day exists; otherwise it is disabled and
				// greyed.
				if(starttime !=null){
					textview_save.setEnabled(true);
					textview_save.setBackgroundResource(com.fenlezo.zhihuihezi.R.color.yellow_view);
				}else{
					textview_save.setEnabled(false);
					textview_save.setBackgroundResource(com.fenlezo.zhihuihezi.R.color.grey_cccccc);
				}
				break;
			}
		}
	}

}
