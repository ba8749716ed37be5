/*
 * Shows a curve chart of one device metric (fuel level, engine speed, hydraulic oil or water
 * temperature, voltage or signal) for the terminal currently selected in the service's terminal
 * manager. The metric comes first from the "type" intent extra and later from the radio group.
 * Each choice sets a shared unit, min, max and grade that are passed to a left axis view and a
 * right chart view. getDeviceCurveData requests the curve for the current type. An object result
 * chains a second request for work-time data, which assembleData turns into absolute millisecond
 * intervals, while a list result is kept as signal data. Both paths post REFRESH_DATA to
 * ViewHandler, which pushes the shared fields into the chart and redraws it.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.Follow;
import com.torneto.service.service.data.GetDeviceCurveData;
import com.torneto.service.service.data.GetDeviceCurveData2;
import com.torneto.service.service.data.GetDeviceWorkTimeDataData;
import com.torneto.service.service.data.Data;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.view.DeviceWorkConditionDetailLeftView;
import com.rendalin.lingtong.ui.view.DeviceWorkConditionDetailRightView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout and every ViewInject field are bound through xUtils annotations, so those views are
 * expected to be set by the time init runs.
 */
@ContentView(R.layout.activity_device_work_condition_detail)
public class DeviceWorkConditionDetailActivity extends TitleViewActivity{
	private final String TAG="WorkConditionDetail";
	private GetDeviceCurveData2 feulData;
	private GetDeviceCurveData data;
	private GetDeviceWorkTimeDataData workTimeData;
	/**
	 * The same list object is reused across fetches; assembleData clears it rather than replacing
	 * it.
	 */
	private List<GetDeviceWorkTimeDataData.Detail> workTimeDetailList;
	private List<Data> signalList;
	@ViewInject(R.id.radiogroup) private RadioGroup radioGroup;
	@ViewInject(R.id.layout_chart) private LinearLayout chartLayout;
	@ViewInject(R.id.textview_unit) private TextView unitTextView;
	@ViewInject(R.id.layout_worktime) private LinearLayout worktimeLayout;
	@ViewInject(R.id.scroll_title) private HorizontalScrollView titleScroll;
	@ViewInject(R.id.radiobtn_water_temperature) private RadioButton waterTemperatureRadioBtn;
	@ViewInject(R.id.radiobtn_hydraulic_oil_temperature) private RadioButton oilTemperatureRadioBtn;
	@ViewInject(R.id.radiobtn_engine_speed) private RadioButton engineSpeedRadioBtn;
	@ViewInject(R.id.radiobtn_fuel_level) private RadioButton fuelLevelRadioBtn;
	@ViewInject(R.id.radiobtn_voltage) private RadioButton voltageRadioBtn;
	@ViewInject(R.id.radiobtn_signal) private RadioButton signalRadioBtn;
	private DeviceWorkConditionDetailRightView rightView;
	private DeviceWorkConditionDetailLeftView leftView;
	@ViewInject(R.id.layout_left) private LinearLayout leftLayout;
	/**
	 * With the empty default, no branch in initTitle matches, so unit stays null unless the intent
	 * supplies a known type.
	 */
	private String type="";
	private String unit;
	/**
	 * min, max and grade stay -1 until a type is chosen, and are only passed to the views once
	 * unit is non-null.
	 */
	private int max = -1;
	private int min = -1;
	private int grade = -1;
	private ViewHandler viewHandler;
	/**
	 * Message codes for ViewHandler: redraw the chart with the latest fields, show the loading
	 * dialog, close it.
	 */
	private final int REFRESH_DATA=1001;
	private final int LOADING=1002;
	private final int CLOSE_LOADING=1003;
	
	
	
	/**
	 * Network callbacks only post these codes, so every dialog and chart change happens on the
	 * thread that created the handler in initView.
	 */
	class ViewHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case REFRESH_DATA:
				if (rightView!=null){
					// Whichever fields the last response filled are passed, and the others are
					// still null from the reset at the start of getDeviceCurveData.
					rightView.setDataList(data);
					rightView.setSignalList(signalList);
					rightView.setWorkTimeData(workTimeDetailList);
					rightView.invalidate();
				}
				
				break;
			
			case LOADING:
				showProgressDialog(getResources().getString(R.string.loading), true);
				break;
				
				
			case CLOSE_LOADING:
				closeProgressDialog();
				break;
			
			}
		}
	}
	
	
	public void init(){
		super.init();
		initTitleBar();
		initView();	
	}

	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.rail_realtime_working_condition_info)+getResources().getString(R.string.curve_graph));
	}
	
	private void initView() {
		if(viewHandler==null){
			viewHandler = new ViewHandler();
		}
		// Terminals that report video have their voltage and signal choices hidden.
		if (Service.getInstance().getTermManager().getSelectedTerminal()!=null&&Service.getInstance().getTermManager().getSelectedTerminal().hasVideo()){
			voltageRadioBtn.setVisibility(View.GONE);
			signalRadioBtn.setVisibility(View.GONE);
		}
		if(getIntent()!=null&&getIntent().getExtras()!=null&& getIntent().getExtras().containsKey("type")){
			type = getIntent().getExtras().getString("type");
		}
		// initTitle checks a radio button before the listener below is attached, so the initial
		// selection does not start a fetch; the first request comes from onResume.
		initTitle();
		
		// The chart views are created only here, so if the initial type matched no metric, both
		// stay null and later radio changes update only the unit label and the request.
		if (unit!=null){
			leftView = new DeviceWorkConditionDetailLeftView(this, unit, max, min, grade);
			if (leftView!=null)
				leftLayout.addView(leftView);
			rightView = new DeviceWorkConditionDetailRightView(this, unit, max, min, grade, type);
			if (rightView!=null)
				chartLayout.addView(rightView);
		}
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The work-time strip is shown for every metric except signal, which hides it
				// again below.
				worktimeLayout.setVisibility(View.VISIBLE);
				switch(checkedId){
				case R.id.radiobtn_fuel_level:
					unit = "%";
					min = 0;
					max = 100;
					grade = 10;
					type = "fuel_position";
					unitTextView.setText(getResources().getString(R.string.rail_fuel_level)+"("+unit+")");
					break;
				case R.id.radiobtn_engine_speed:
					unit = "rpm";
					min = 0;
					max = 3000;
					grade = 200;
					type = "engine_rpm";
					unitTextView.setText(getResources().getString(R.string.rail_engine_speed)+"("+unit+")");
					break;
				case R.id.radiobtn_hydraulic_oil_temperature:
					unit = "℃";
					min = -50;
					max = 150;
					grade = 20;
					type = "oil_temperature";
					unitTextView.setText(getResources().getString(R.string.rail_hydraulic_oil_temperature)+"("+unit+")");
					break;
				case R.id.radiobtn_water_temperature:
					unit = "℃";
					min = -50;
					max = 150;
					grade = 20;
					type = "water_temperature";
					unitTextView.setText(getResources().getString(R.string.rail_water_temperature)+"("+unit+")");
					break;
				case R.id.radiobtn_voltage:
					unit = "V";
					min = 0;
					max = 40;
					grade = 10;
					type = "voltage";
					unitTextView.setText(getResources().getString(R.string.voltage)+"("+unit+")");
					break;
				case R.id.radiobtn_signal:
					unit = "";
					min = 0;
					max = 4;
					grade = 1;
					type = "signal";
					unitTextView.setText(getResources().getString(R.string.signal));
					worktimeLayout.setVisibility(View.GONE);
					break;
				}
				// Each branch above sets unit, so this is non-null after any known button is
				// checked.
				if (unit!=null){
					if (rightView!=null){
						rightView.setParam(unit, max, min, grade, type);
						// Old series are cleared so the previous metric's curve is not drawn
						// against the new scale while the new request is pending.
						rightView.setDataList(null);
						rightView.setSignalList(null);
						rightView.setWorkTimeData(null);
						rightView.invalidate();
					}
					if (leftView!=null){
						leftView.setParam(unit, max, min, grade);
						leftView.invalidate();
					}

				}
				getDeviceCurveData();
			}
		});
		
		
		
	}

	private void initTitle() {
		if(type!=null){
			worktimeLayout.setVisibility(View.VISIBLE);
			if(type.equals("fuel_position")){
				fuelLevelRadioBtn.setChecked(true);
				unit = "%";
				min = 0;
				max = 100;
				grade = 10;
				unitTextView.setText(getResources().getString(R.string.rail_fuel_level)+"("+unit+")");
			}else if(type.equals("engine_rpm")){
				engineSpeedRadioBtn.setChecked(true);
				unit = "rpm";
				min = 0;
				max = 3000;
				grade = 200;
				unitTextView.setText(getResources().getString(R.string.rail_engine_speed)+"("+unit+")");
			}else if(type.equals("oil_temperature")){
				oilTemperatureRadioBtn.setChecked(true);
				unit = "℃";
				min = -50;
				max = 150;
				grade = 20;
				unitTextView.setText(getResources().getString(R.string.rail_hydraulic_oil_temperature)+"("+unit+")");
			}else if(type.equals("water_temperature")){
				waterTemperatureRadioBtn.setChecked(true);
				unit = "℃";
				min = -50;
				max = 150;
				grade = 20;
				unitTextView.setText(getResources().getString(R.string.rail_water_temperature)+"("+unit+")");
			}else if(type.equals("voltage")){
				voltageRadioBtn.setChecked(true);
				unit = "V";
				min = 0;
				max = 40;
				grade = 10;
				unitTextView.setText(getResources().getString(R.string.voltage)+"("+unit+")");
				// Only the voltage and signal types register the scroll listener.
				titleScroll.getViewTreeObserver().addOnGlobalLayoutListener(titleLayoutListener);
				
			}else if(type.equals("signal")){
				signalRadioBtn.setChecked(true);
				unit = "";
				min = 0;
				max = 4;
				grade = 1;
				unitTextView.setText(getResources().getString(R.string.signal));
				worktimeLayout.setVisibility(View.GONE);
				titleScroll.getViewTreeObserver().addOnGlobalLayoutListener(titleLayoutListener);
			}
		}
		
	}
	
	/**
	 * 布局完成后将标题栏滚动到最右侧
	 */
	ViewTreeObserver.OnGlobalLayoutListener titleLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		  
        @SuppressWarnings("deprecation")
		@Override
        public void onGlobalLayout() {
        	
        	// Removing the listener right after scrolling makes this run only on the first layout
        	// pass.
        	titleScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        	titleScroll.getViewTreeObserver().removeOnGlobalLayoutListener(titleLayoutListener);
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		// The curve is fetched again on every resume, including the first one after init.
		getDeviceCurveData();
		
	}

	/**
	 * 获取车辆曲线数据
	 */
	private void getDeviceCurveData() {
		// Clearing both results first means the chart never mixes a new response with data from
		// the previous metric.
		data = null;
		signalList = null;
		// The type is captured so a response that arrives after the user has picked another metric
		// is ignored by the check below.
		final String requestType = type;
		if(Service.getInstance().getTermManager().getSelectedTerminal()!=null){
			if(viewHandler!=null){
				viewHandler.sendEmptyMessage(LOADING);
			}
			Service.getInstance().getDeviceCurveData(Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), type, new ServiceResultProcessor() {
				
				@Override
				public void process(ServiceResult serviceResult) {
					if(serviceResult!=null&&TextUtils.equals(requestType, type)){
						if(serviceResult instanceof GeneralRailHttpResult){
							GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
							if(result.getGeneralHttpData()!=null){
								// A curve object means the chart also needs work-time intervals,
								// so the refresh waits for the second request instead of firing
								// here.
								data = (GetDeviceCurveData) result.getGeneralHttpData();
								
								Service.getInstance().getDeviceWorkTimeData(Service.getInstance().
											getTermManager().getSelectedTerminal().getCar_id(), 
											new ServiceResultProcessor() {
									
									@Override
									public void process(ServiceResult serviceResult) {
										if(serviceResult!=null){
											if(serviceResult instanceof GeneralRailHttpResult){
												GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
												if(result.getGeneralHttpData()!=null && result.getGeneralHttpData() instanceof GetDeviceWorkTimeDataData){
													workTimeData = (GetDeviceWorkTimeDataData) result.getGeneralHttpData();
													if(workTimeData.getDay1()!=null) Logger.verbose(workTimeData.getDay1().getDate());
													assembleData();
													if(viewHandler!=null){
														viewHandler.sendEmptyMessage(REFRESH_DATA);
													}
												}
											}
										}
										
									}
								});
							}else
								if(result.getGeneralHttpDatasList()!=null){
									// A list result carries no curve object, and only signalList
									// is filled and redrawn.
									signalList = (List<Data>) result.getGeneralHttpDatasList();
									if(viewHandler!=null){
										viewHandler.sendEmptyMessage(REFRESH_DATA);
									}
								}
						}
					}
					// The dialog closes as soon as the curve response is handled, even while the
					// chained work-time request is still running.
					if(viewHandler!=null){
						viewHandler.sendEmptyMessage(CLOSE_LOADING);
					}
					
				}
			});
		}
	}

	
	
	/**
	 * Wraps a GetDeviceCurveData2 into a GetDeviceCurveData whose follow list holds a single
	 * Follow copied from its start, end and data.
	 */
	private void updateResult(GetDeviceCurveData2 feul) {
		data = new GetDeviceCurveData();
		data.setOrigin(feul.getOrigin());
		List<Follow> list = new ArrayList<Follow>();
		Follow fl = new Follow();
		fl.setStart(feul.getFollow().getStart());
		fl.setEnd(feul.getFollow().getEnd());
		if (feul.getFollow().getData()!=null){
			fl.setData(feul.getFollow().getData());
		}
		list.add(fl);
		data.setFollow(list);
	}

	/**
	 * 封装数据
	 */
	private void assembleData() {
		// assembleData is called on every work-time response, so old intervals must be dropped
		// before new ones are added.
		if(workTimeDetailList==null){
			workTimeDetailList = new ArrayList<GetDeviceWorkTimeDataData.Detail>();
		}else{
			workTimeDetailList.clear();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Day two is processed only when day one has a date and a detail list.
		if(workTimeData!=null&&workTimeData.getDay1()!=null
				&&workTimeData.getDay1().getDate()!=null
				&&workTimeData.getDay1().getDetail()!=null){
			long baseTime = 0;
			try {
				// The date is parsed in the default time zone, giving local midnight; if parsing
				// fails, the base stays 0 and offsets become epoch-relative.
				baseTime = sdf.parse(workTimeData.getDay1().getDate()).getTime();
			} catch (Exception e) {
			}
			for(GetDeviceWorkTimeDataData.Detail detail:workTimeData.getDay1().getDetail()){
				if(detail!=null&&detail.getStart()!=null&&detail.getEnd()!=null){
					// Start and end are second offsets from that day's midnight, rewritten in
					// place as absolute milliseconds; a start of "3600" becomes baseTime +
					// 3,600,000, one hour after midnight.
					detail.setStart(""+(getLongFromString(detail.getStart())*1000+baseTime));
					detail.setEnd(""+(getLongFromString(detail.getEnd())*1000+baseTime));
					workTimeDetailList.add(detail);
				}
			}
			
			// If day two is missing, the exception is swallowed and baseTime keeps day one's
			// value, but the null check below then skips the loop.
			try {
				baseTime = sdf.parse(workTimeData.getDay2().getDate()).getTime();
			} catch (Exception e) {
			}
			if(workTimeData.getDay2()!=null&&workTimeData.getDay2().getDetail()!=null){
				for(GetDeviceWorkTimeDataData.Detail detail:workTimeData.getDay2().getDetail()){
					if(detail!=null&&detail.getStart()!=null&&detail.getEnd()!=null){
						detail.setStart(""+(getLongFromString(detail.getStart())*1000+baseTime));
						detail.setEnd(""+(getLongFromString(detail.getEnd())*1000+baseTime));
						workTimeDetailList.add(detail);
					}
				}
			}
		}
		
	}
	
	/**
	 * 将字符串转换成long，无法解析时返回0
	 */
	private long getLongFromString(String string) {
		// Null or non-numeric input yields 0, which turns a bad offset into the day's midnight.
		long timeResult = 0;
		if(string!=null){
			try {
				timeResult = Long.parseLong(string);
			} catch (Exception e) {
			}
		}
		return timeResult;
	}
}
