/*
 * Shows a device's monthly statistics for the last twelve months in three sections: working time,
 * fuel consumption and average fuel per hundred kilometres. Each section has its own month
 * selector and chart, and totals sit at the top. init builds the views and the month list, then
 * requests the current month for every section; picking a month later requests that month for one
 * section only. Each service callback hands its response to ViewHandler, which stores it in the
 * shared data field and calls refreshView. refreshView always rewrites the totals, then redraws
 * only the sections the request was for. Layout listeners keep the month strips and charts
 * scrolled to the current month at the right edge.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceElectronicMonthlyData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.DeviceStageWorkTimeDetailActivity;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.view.AverageOilConsumptionMonthLineView;
import com.rendalin.lingtong.ui.view.OilConsumptionMonthLineView;
import com.rendalin.lingtong.ui.view.WorkingTimeMonthLineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备电子卡月统计
 * 
 */

public class DeviceElectronicMonthlyFragment extends BaseFragment implements FragmentTransListener{
	private final String TAG = DeviceElectronicMonthlyFragment.class
			.getSimpleName();
	@ViewInject(R.id.layout_introduce_monthly_electronic_chart)
	private LinearLayout introduceMonthlyElectronicChartLayout;
	@ViewInject(R.id.layout_title)
	private RelativeLayout titleLayout;			//有效/怠速作业时长面板
	@ViewInject(R.id.line_title)
	private View titleLine;						//有效/怠速作业时长横分割线
	@ViewInject(R.id.layout_working_time)
	private LinearLayout workingTimeLayout;			//作业时长面板
	@ViewInject(R.id.layout_title_oil)
	private RelativeLayout oliTitleLayout;			//油耗/怠速油耗面板
	@ViewInject(R.id.line_title_oil)
	private View oilTitleLine;						//油耗/怠速油耗横分割线
	@ViewInject(R.id.oil_consumption_line_view)
	private View consumptionLineView;				//与折线图对齐的位置的竖线
	@ViewInject(R.id.working_time_line_view)
	private View timeLineView;						//与折线图对齐的位置的竖线
	@ViewInject(R.id.layout_oil_consumption)
	private LinearLayout consumptionTimeLayout;		//油耗的时间面板
	
	@ViewInject(R.id.textview_total_working_time)
	private TextView totalWorkingTimeContentTextView;			//总作业时长数字文本
	@ViewInject(R.id.textview_total_working_time_content)
	private TextView totalWorkingTimeTextView;					//内容为总作业时长(文本)
	@ViewInject(R.id.textview_valid_working_time_content)
	private TextView validWorkingTimeTextView;					//内容为有效作业时长(文本)
	@ViewInject(R.id.textview_invalid_working_time_content)
	private TextView invalidWorkingTimeTextView;				//内容为怠速作业时长(文本)
	
	@ViewInject(R.id.textview_total_oil_consumption)
	private TextView totalOilConsumptionContentTextView;		//总油耗数字文本
	@ViewInject(R.id.textview_total_oil_consumption_content)
	private TextView totalOilConsumptionTextView;				//内容为总油耗(文本)
	@ViewInject(R.id.textview_valid_oil_consumption_content)
	private TextView validConsumptionTextView;					//内容为有效油耗(文本)
	@ViewInject(R.id.textview_invalid_oil_consumption_content)
	private TextView invalidOilConsumptionTextView;				//内容为怠速油耗(文本)
	
	@ViewInject(R.id.textview_average_oil_consumption_content)
	private TextView averageOilConsumptionTextView;				//内容为 *月平均百公里油耗
	@ViewInject(R.id.view_valid_oil_consumption)
	private View validOilConsumptionView;						//百公里油耗-有效油耗数据条
	@ViewInject(R.id.view_invalid_oil_consumption)
	private View invalidOilConsumptionView;						//百公里油耗-怠速油耗数据条
	
	@ViewInject(R.id.scrollview_month_work_time)
	private HorizontalScrollView workTimeMonthScrollView;		//最近12个月的作业时间固定不变的月份项
	@ViewInject(R.id.scroll_month_work_time)
	private HorizontalScrollView workTimeDataScrollView;		//最近12个月的作业时间  曲线展示
	@ViewInject(R.id.scrollview_month_oil)
	private HorizontalScrollView fuelMonthScrollView;			//最近12个月的油耗 固定不变的月份项
	@ViewInject(R.id.scroll_month_oil)
	private HorizontalScrollView fuelDataScrollView;			//最近12个月的怠速油耗  曲线展示
	@ViewInject(R.id.scrollview_month_average_oil_consumption)
	private HorizontalScrollView averageFuelMonthScrollView;	//最近12个月的平均百公里油耗 固定不变的月份项
	@ViewInject(R.id.scroll_month_average_oil_consumption)
	private HorizontalScrollView averageFuelDataScrollView;		//最近12个月的平均百公里油耗  曲线展示
	
	@ViewInject(R.id.radiogroup_month_work_time)
	private RadioGroup workTimeRadioGroup;					//作业时长月份标记 （最近12个月）
	@ViewInject(R.id.radiogroup_month_oil)
	private RadioGroup fuelRadioGroup;						//油耗月份标记 （最近12个月）
	@ViewInject(R.id.radiogroup_month_average_oil_consumption)
	private RadioGroup averageFuelRadioGroup;				//平均百公里油耗月份标记 （最近12个月）
	
	@ViewInject(R.id.layout_month_work_time)
	private LinearLayout monthWorkTimeLayout;					//作业时长 月平均图表
	@ViewInject(R.id.layout_month_oil)
	private LinearLayout monthOilLayout;						//作业/怠速 油耗 月平均图表
	@ViewInject(R.id.layout_month_average_oil_consumption)
	private LinearLayout averageMonthOilLayout;					//月平均百公里油耗
	@ViewInject(R.id.layout_month_work_time_time)
	private LinearLayout monthWorkTimeTimeLayout;				//作业时长 y轴 时间
	@ViewInject(R.id.layout_month_oil_time)
	private LinearLayout monthOilTimeLayout;					//作业/怠速 油耗 y轴 时间
	@ViewInject(R.id.img_total_working_time)
	private ImageView totalWorkingTimeImg;				//总作业时长图标
	@ViewInject(R.id.img_total_oil_consumption)
	private ImageView totalOilConsumptionImg;			//总油耗图标
	
	@ViewInject(R.id.layout_right_top)
	private View rightTopLayout; 	//右上角按钮布局
	
	private String car_id;
	
	private byte page = 0;
	private boolean isloading = false;
	
	/**
	 * Holds the latest response of any request, whichever section asked for it. ViewHandler
	 * overwrites it before each refresh, so the totals always show the last response that arrived.
	 */
	private GetDeviceElectronicMonthlyData data;	//电子月卡详细数据
	private WorkingTimeMonthLineView workingTimeMonthLine;				//作业时间月平均折线图
	/**
	 * Passed to the work time chart through setDataList when the chart is created, then cleared
	 * and refilled in place on each refresh; the field itself is never reassigned.
	 */
	private List<GetDeviceElectronicMonthlyData.Detail> workTimeList = new ArrayList<GetDeviceElectronicMonthlyData.Detail>();				//作业时间月平均折线图数据
	private OilConsumptionMonthLineView oilConsumptionMonthLine;		//日平均油耗/怠速油耗 柱状图
	private List<GetDeviceElectronicMonthlyData.Detail> oilConsumptionList = new ArrayList<GetDeviceElectronicMonthlyData.Detail>();	//日平均油耗/怠速油耗 数据
	private AverageOilConsumptionMonthLineView averageOilConsumptionMonthLine;		//日平均百公里油耗 柱状图
	private List<GetDeviceElectronicMonthlyData.AverageData> averageOilConsumptionList = new ArrayList<GetDeviceElectronicMonthlyData.AverageData>();	//日平均百公里油耗 数据
	/**
	 * Filled by initMonth with index 0 as the oldest month and 11 as the current one. The index
	 * equals the radio button id in each month group, so a checked id picks its month directly.
	 */
	private String []date = new String[12];		//最近12个月日期数组 （格式：yyyy-MM）
	/**
	 * Message codes for ViewHandler, one per Type value; getElectronicMonthly maps the Type it was
	 * given to one of these.
	 */
	private final int REFRESH_COMPLETE = 1001;	//刷新布局完毕
	private final int REFRESH_WORKTIME = 1002;	//刷新作业时长布局
	private final int REFRESH_FUELCONSUME = 1003;	//刷燃油消耗布局
	private final int REFRESH_AVERAGE_FUELCONSUME = 1004;	//刷新平均百公里油耗布局
	private final int REFRESH_ALL = 1005;	//刷新全部布局
	private final int REFRESH_TITLE = 1006;	//刷新标题布局
	/**
	 * Set only in onHiddenChanged when the fragment is shown, and never reset. Once it is true,
	 * the month strip listeners remove themselves on their next layout pass.
	 */
	private boolean viewVisible = false;    // 用来标记当前Fragment是否可见
	/**
	 * Bound to the looper of the thread that runs initView, so service callbacks reach the views
	 * through its messages rather than touching them directly.
	 */
	private ViewHandler viewHandler;
	
	/**
	 * 电子月卡各个模块的刷新Enum
	 *
	 */
	private enum Type{
		/**
		 * Each value names the section a request refreshes. title updates only the totals at the
		 * top: refreshView has no case for it and falls to default after rewriting them.
		 */
		worktime,
		fuelconsume,
		averagefuel,
		all,
		title;
	}
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_device_electronic_monthly,
				container, false);
	}

	@Override
	public void init(View view) {
		// initView must run first. It creates viewHandler, which the request callback posts to,
		// and fills date, whose last entry is the month requested next.
		initView();
		getElectronicMonthly(date[date.length-1],Type.all);
		// Listeners are added after the month buttons exist, so the first layout passes can scroll
		// each strip to the current month.
		addScrollViewListener();
	}

	/**
	 * 添加监听：自动滚动到有数据的位置
	 */
	private void addScrollViewListener() {
		workTimeMonthScrollView.getViewTreeObserver().addOnGlobalLayoutListener(workTimeMonthLayoutListener);
		workTimeDataScrollView.getViewTreeObserver().addOnGlobalLayoutListener(workTimeDataLayoutListener);
		fuelMonthScrollView.getViewTreeObserver().addOnGlobalLayoutListener(fuelMonthLayoutListener);
		fuelDataScrollView.getViewTreeObserver().addOnGlobalLayoutListener(fuelDataLayoutListener);
		averageFuelMonthScrollView.getViewTreeObserver().addOnGlobalLayoutListener(averageFuelMonthLayoutListener);
		averageFuelDataScrollView.getViewTreeObserver().addOnGlobalLayoutListener(averageFuelDataLayoutListener);
	}
	
	/**
	 * 点击事件
	 */
	@OnClick({ R.id.img_introduce_known, R.id.textview_stage_work_time_detail, 2131624761 })
	private void onClick(View view) {
		// Any other bound id falls to the default branch and does nothing.
		switch (view.getId()) {
		case R.id.img_introduce_known:			//点击首次进入提示
			// Both actions are skipped while the activity is missing or finishing.
			if (getActivity() != null && !getActivity().isFinishing()) {
				introduceMonthlyElectronicChartLayout.setVisibility(View.GONE);
				// Clearing the stored flag keeps showChartPop from showing the introduction again
				// on later resumes.
				APPSPManager.setIntroduceMonthlyElectronicChart(false);
			}
			break;
		case R.id.textview_stage_work_time_detail:			//阶段性作业时长
			if (getActivity() != null && !getActivity().isFinishing())
				getActivity().startActivity(new Intent(getActivity(), DeviceStageWorkTimeDetailActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 根据月份获取电子卡月统计
	 * 
	 * @param electronicDate
	 *            月（格式：yyyy-MM）
	 * @param type			刷新的模块 (Type.*)
	 */
	private void getElectronicMonthly(String electronicDate,final Type type) {
		// Without a selected terminal, no request is sent and no view changes.
		if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
			// car_id is taken from the terminal only when it is empty, so a value set from the
			// intent in onResume is kept for later requests.
			if (TextUtils.isEmpty(car_id)) {
				car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
			}
			Service.getInstance().getDeviceElectronicMonthly(electronicDate, null, null, car_id, new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					// Any other result type or payload, including a failed call, sends no message,
					// so the sections keep what they showed before.
					if (serviceResult != null&& serviceResult instanceof GeneralRailHttpResult) {
						GeneralRailHttpResult result = (GeneralRailHttpResult)serviceResult;
						if (result.getGeneralHttpData() != null
								&& result.getGeneralHttpData() instanceof GetDeviceElectronicMonthlyData) {
							GetDeviceElectronicMonthlyData responseData = (GetDeviceElectronicMonthlyData) result.getGeneralHttpData();
							// The Type captured for this request decides which message code is
							// posted. Overlapping requests for different sections therefore each
							// refresh only their own section when they arrive.
							switch (type) {
							case worktime:
								viewHandler.obtainMessage(REFRESH_WORKTIME, responseData).sendToTarget();
								break;
							case fuelconsume:
								viewHandler.obtainMessage(REFRESH_FUELCONSUME, responseData).sendToTarget();
								break;
							case averagefuel:
								viewHandler.obtainMessage(REFRESH_AVERAGE_FUELCONSUME, responseData).sendToTarget();
								break;
							case all:
								viewHandler.obtainMessage(REFRESH_ALL, responseData).sendToTarget();
								break;
							case title:
								viewHandler.obtainMessage(REFRESH_TITLE, responseData).sendToTarget();
								break;
							default:
								break;
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//显示首次进入提示
		showChartPop();
		// An intent extra named car_id replaces the stored id on every resume and is used by every
		// request sent afterwards.
		if (getActivity().getIntent() != null && getActivity().getIntent().getExtras()!= null && getActivity().getIntent().getExtras().containsKey("car_id")) {
			car_id = getActivity().getIntent().getExtras().getString("car_id");
		}
	}

	/**
	 * 首次进入提示
	 */
	private void showChartPop(){
		// The stored flag stays true until the introduction is dismissed in onClick, so the
		// overlay reappears on each resume until then.
		if (APPSPManager.getIntroduceMonthlyElectronicChart()) {
			introduceMonthlyElectronicChartLayout.setVisibility(View.VISIBLE);
		}
	}
	private void initView() {
		// The handler is created only once, even if initView runs again, so pending messages keep
		// their target.
		if (viewHandler == null) {
			viewHandler = new ViewHandler();
		}
		// The title rows and the vertical alignment lines for both charts start hidden; nothing in
		// this class makes them visible again.
		titleLayout.setVisibility(View.GONE);
		titleLine.setVisibility(View.GONE);
		timeLineView.setVisibility(View.GONE);
		workingTimeLayout.setVisibility(View.GONE);
		
		oliTitleLayout.setVisibility(View.GONE);
		oilTitleLine.setVisibility(View.GONE);
		consumptionLineView.setVisibility(View.GONE);
		consumptionTimeLayout.setVisibility(View.GONE);
		
		// Fuel labels and the two data bars get fixed colours on every init, independent of any
		// response.
		totalOilConsumptionTextView.setTextColor(getResources().getColor(R.color.rail_yellow_deep));
		validConsumptionTextView.setTextColor(getResources().getColor(R.color.rail_yellow_deep));
		invalidOilConsumptionTextView.setTextColor(getResources().getColor(R.color.rail_yellow_deep));
		averageOilConsumptionTextView.setTextColor(getResources().getColor(R.color.rail_yellow_deep));
		validOilConsumptionView.setBackgroundColor(getResources().getColor(R.color.rail_green2));
		invalidOilConsumptionView.setBackgroundColor(getResources().getColor(R.color.rail_green3));
		// initMonth fills date and builds the month buttons; init reads date right after this
		// returns.
		initMonth();
		rightTopLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新作业时长+燃油消耗布局(当滑动月份时刷新作业时长)
	 */
	private void refreshView(Type type){
		// The totals at the top are rewritten for every Type, including title. With no data they
		// are cleared.
		if(data != null){
			CalculateWorkTimeAndOilConsumption.getInstance().setTotalWorkTimeTextView(
					getActivity(),totalWorkingTimeContentTextView, data.getTime());
			CalculateWorkTimeAndOilConsumption.getInstance().setTotalOilTextView(
					totalOilConsumptionContentTextView, data.getConsume());
		}else {
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(totalWorkingTimeContentTextView);
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(totalOilConsumptionContentTextView);
		}
		// Only the sections named by type are redrawn. The others keep what an earlier response
		// put there, even though data now holds the new one.
		switch (type) {
		case worktime:
			refreshWorkTime();
			break;
		case fuelconsume:
			refreshFuelConsume();
			break;
		case averagefuel:
			refreshAverageFuelConsume();
			break;
		case all:
			refreshWorkTime();
			refreshFuelConsume();
			refreshAverageFuelConsume();
			break;
		default:
			break;
		}
	}
	/**
	 * 刷新作业时长部分
	 */
	private void refreshWorkTime(){
		// Text and chart are updated only when the response has a work time part; otherwise the
		// texts are cleared and the chart emptied.
		if (data != null && data.getWorkTime() != null) {
			// Text sizing needs the activity, so the three labels are left unchanged while the
			// fragment is detached.
			if (getActivity() != null) {
				CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(getActivity(), 
						totalWorkingTimeTextView, data.getWorkTime().getTime());
				
				CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(getActivity(), 
						validWorkingTimeTextView, data.getWorkTime().getEffectTime());
				CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(getActivity(), 
						invalidWorkingTimeTextView, data.getWorkTime().getLazyTime());
				
			}
			// The chart is created once and added to the layout on the first refresh that has an
			// activity; later refreshes reuse it.
			if (workingTimeMonthLine == null && getActivity() != null) {
				workingTimeMonthLine = new WorkingTimeMonthLineView(getActivity());
				workingTimeMonthLine.setDataList(workTimeList);
				monthWorkTimeLayout.addView(workingTimeMonthLine);
			}
			if (workingTimeMonthLine != null) {
				// The list is cleared before refilling so months from an earlier response do not
				// remain. A null detail list leaves it empty.
				workTimeList.clear();
				if (data.getWorkTime().getDetail() != null) {
					workTimeList.addAll(data.getWorkTime().getDetail());
				}
				// invalidate asks the chart to redraw with the list as it now stands.
				workingTimeMonthLine.invalidate();
			}
		}else {
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(totalWorkingTimeTextView);
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(validWorkingTimeTextView);
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(invalidWorkingTimeTextView);
			
			// The chart is still created when there is no data, so the chart area exists and is
			// drawn empty.
			if (workingTimeMonthLine == null && getActivity() != null) {
				workingTimeMonthLine = new WorkingTimeMonthLineView(getActivity());
				workingTimeMonthLine.setDataList(workTimeList);
				monthWorkTimeLayout.addView(workingTimeMonthLine);
			}
			if (workingTimeMonthLine != null) {
				workTimeList.clear();
				workingTimeMonthLine.invalidate();
			}
		}
	}
	
	/**
	 * 刷新 燃油消耗部分
	 */
	private void refreshFuelConsume(){
		// Follows the same pattern as refreshWorkTime. Four labels come from the fuel part, then
		// the shared list is cleared and refilled for the lazily created chart.
		if (data != null && data.getFuelConsume() != null) {
			CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(
					totalOilConsumptionTextView, data.getFuelConsume().getTotal()); 
			CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(
					validConsumptionTextView, data.getFuelConsume().getWork()); 
			CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(
					invalidOilConsumptionTextView, data.getFuelConsume().getLazy()); 
			CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(
					averageOilConsumptionTextView, data.getFuelConsume().getAverage()); 
			
			if (oilConsumptionMonthLine == null && getActivity() != null) {
				oilConsumptionMonthLine = new OilConsumptionMonthLineView(getActivity());
				oilConsumptionMonthLine.setDataList(oilConsumptionList);
				monthOilLayout.addView(oilConsumptionMonthLine);
			}
			if (oilConsumptionMonthLine != null) {
				oilConsumptionList.clear();
				if (data.getFuelConsume().getDetail() != null) {
					oilConsumptionList.addAll(data.getFuelConsume().getDetail());
				}
				oilConsumptionMonthLine.invalidate();
			}
		}else{
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(totalOilConsumptionTextView);
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(validConsumptionTextView);
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(invalidOilConsumptionTextView);
			CalculateWorkTimeAndOilConsumption.getInstance().setTextEmpty(averageOilConsumptionTextView);
			if (oilConsumptionMonthLine == null && getActivity() != null) {
				oilConsumptionMonthLine = new OilConsumptionMonthLineView(getActivity());
				oilConsumptionMonthLine.setDataList(oilConsumptionList);
				monthOilLayout.addView(oilConsumptionMonthLine);
			}
			if (oilConsumptionMonthLine != null) {
				oilConsumptionList.clear();
				oilConsumptionMonthLine.invalidate();
			}
		}
	}
	/**
	 * 刷新平均百公里油耗部分
	 */
	private void refreshAverageFuelConsume(){
		// This section has no text labels. Only the chart list changes, filled from getAverageData
		// or left empty.
		if (data != null && data.getAverageData() != null) {
			
			if (averageOilConsumptionMonthLine == null
					&& getActivity() != null) {
				averageOilConsumptionMonthLine = new AverageOilConsumptionMonthLineView(getActivity());
				averageOilConsumptionMonthLine.setDataList(averageOilConsumptionList);
				averageMonthOilLayout.addView(averageOilConsumptionMonthLine);
			}
			if (averageOilConsumptionMonthLine != null) {
				averageOilConsumptionList.clear();
				if (data.getAverageData() != null) {
					averageOilConsumptionList.addAll(data.getAverageData());
				}
				averageOilConsumptionMonthLine.invalidate();
			}
		} else {
			if (averageOilConsumptionMonthLine == null && getActivity() != null) {
				averageOilConsumptionMonthLine = new AverageOilConsumptionMonthLineView(getActivity());
				averageOilConsumptionMonthLine.setDataList(averageOilConsumptionList);
				averageMonthOilLayout.addView(averageOilConsumptionMonthLine);
			}
			if (averageOilConsumptionMonthLine != null) {
				averageOilConsumptionList.clear();
				averageOilConsumptionMonthLine.invalidate();
			}
		}
	}
	
	/**
	 * 动态加载最近12个月月份
	 */
	private void initMonth() {
		// month holds the display numbers 1 to 12 and date holds the yyyy-MM strings, both ordered
		// oldest first.
		int[] month = new int[12];

		int year = 0,mon = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",Locale.getDefault());

		try {
			// year and mon are read back from the current time, formatted with the same yyyy-MM
			// pattern used for date.
			String str = sdf.format(System.currentTimeMillis());
			
			year = CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(str.split("-")[0]);
			mon = CalculateWorkTimeAndOilConsumption.getInstance().getIntFromString(str.split("-")[1]);
		} catch (Exception e) {}
		
		// The loop walks back from index 11, lowering mon each step. mon ends at most 11 below the
		// current month, so adding 12 once always gives 1 to 12. With current month 3 of year Y:
		// date[11] is Y-03, date[9] is Y-01, date[8] is (Y-1)-12 and date[0] is (Y-1)-04. Months
		// below 10 get a leading zero.
		for (int i = month.length-1; i >=0; i--,mon--) {
			month[i] = mon < 1 ? mon + 12 : mon;
			date[i] = mon < 1 ? (year - 1)+"-"+((mon + 12 < 10) ? "0" : "")+(mon + 12) : year+"-"+((mon < 10) ? "0" : "")+(mon);
		}
		//作业时长最近12个月生成
		for (int i = 0; i < month.length; i++) {
			// Each group uses its own item layout. Ids 0 to 11 follow date order, and only the
			// last one, the current month, starts checked.
			RadioButton raBtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.item_device_electronic_monthly_month, null);
			raBtn.setText(month[i]+getResources().getString(R.string.rail_month));
			if (month.length - 1 == i) {
				raBtn.setChecked(true);
			}
			raBtn.setId(i);
			workTimeRadioGroup.addView(raBtn);
		}
		// The listener is attached after the buttons are added, so the preset check on the current
		// month sends no request; init requests that month itself. A later pick fetches its month
		// for the work time section only.
		workTimeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getElectronicMonthly(date[checkedId],Type.worktime);
			}
		});
		//油耗最近12个月生成
		for (int i = 0; i < month.length; i++) {
			RadioButton raBtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.item_device_electronic_monthly_month2, null);
			raBtn.setText(month[i]+getResources().getString(R.string.rail_month));
			if (month.length - 1 == i) {
				raBtn.setChecked(true);
			}
			raBtn.setId(i);
			fuelRadioGroup.addView(raBtn);
		}
		// Picking a month here refreshes only the fuel section and the totals.
		fuelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getElectronicMonthly(date[checkedId],Type.fuelconsume);
			}
		});
		//平均百公里油耗最近12个月生成
		for (int i = 0; i < month.length; i++) {
			RadioButton raBtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.item_device_electronic_monthly_month3, null);
			raBtn.setText(month[i]+getResources().getString(R.string.rail_month));
			if (month.length - 1 == i) {
				raBtn.setChecked(true);
			}
			raBtn.setId(i);
			averageFuelRadioGroup.addView(raBtn);
		}
		// Picking a month here refreshes only the average fuel chart and the totals.
		averageFuelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getElectronicMonthly(date[checkedId],Type.averagefuel);
			}
		});
	}
	
	/**
	 * fragment显示/隐藏时的回调
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown, the totals are fetched for the current month. Each section
		// is refetched only if its selected month is the current one, id 11; a section showing an
		// older month keeps it.
		if (hidden == false) {
			// fragment现在可见
			getElectronicMonthly(date[date.length-1],Type.title);
			// From now on, the month strip listeners remove themselves at their next layout pass.
			viewVisible = true; // 标记当前fragment可见
			// 刷新数据
			if (11 == workTimeRadioGroup.getCheckedRadioButtonId()) {
				getElectronicMonthly(date[date.length-1],Type.worktime);
			}
			if (11 == fuelRadioGroup.getCheckedRadioButtonId()) {
				getElectronicMonthly(date[date.length-1],Type.fuelconsume);
			}
			if (11 == averageFuelRadioGroup.getCheckedRadioButtonId()) {
				getElectronicMonthly(date[date.length-1],Type.averagefuel);
			}
		}
	}

	/**
	 * 作业时间-月折线图： 默认监听器
	 */
	ViewTreeObserver.OnGlobalLayoutListener workTimeMonthLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// FOCUS_RIGHT scrolls to the right end, where the current month sits. This repeats on
			// every layout until the fragment has been shown, after which the listener removes
			// itself.
			workTimeMonthScrollView.fullScroll(View.FOCUS_RIGHT);
			if(viewVisible){	//如有当前显示着一个Fragment,不再重复刷新布局
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					// After removal, later layouts leave the strip where the user scrolled it.
					workTimeMonthScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(workTimeMonthLayoutListener);
				} else {
					workTimeMonthScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(workTimeMonthLayoutListener);
				}
			}
		}
	};
	/**
	 * 作业时间-月曲线图：监听器
	 */
	ViewTreeObserver.OnGlobalLayoutListener workTimeDataLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// This listener is never removed. After each layout it scrolls the chart to the right
			// end only while the current month is selected, so a chart showing an older month is
			// not moved.
			if (11 == workTimeRadioGroup.getCheckedRadioButtonId()) {
				workTimeDataScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}
	};
	/**
	 * 油耗-月柱状图： 默认监听器
	 */
	ViewTreeObserver.OnGlobalLayoutListener fuelMonthLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Same rule as the work time month strip: scroll right on each layout until the
			// fragment is shown, then stop.
			fuelMonthScrollView.fullScroll(View.FOCUS_RIGHT);
			if(viewVisible){	//如有当前显示着一个Fragment,不再重复刷新布局
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					fuelMonthScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(fuelMonthLayoutListener);
				} else {
					fuelMonthScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(fuelMonthLayoutListener);
				}
			}
		}
	};
	/**
	 * 油耗-月曲线图：监听器
	 */
	ViewTreeObserver.OnGlobalLayoutListener fuelDataLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// The fuel chart snaps to its right end only while the current month, id 11, is
			// picked.
			if (11 == fuelRadioGroup.getCheckedRadioButtonId()) {
				fuelDataScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}
	};
	/**
	 * 平均百公里油耗-月柱状图： 默认监听器
	 */
	ViewTreeObserver.OnGlobalLayoutListener averageFuelMonthLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Same self-removing scroll as the other two month strips.
			averageFuelMonthScrollView.fullScroll(View.FOCUS_RIGHT);
			if(viewVisible){	//如有当前显示着一个Fragment,不再重复刷新布局
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					averageFuelMonthScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(averageFuelMonthLayoutListener);
				} else {
					averageFuelMonthScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(averageFuelMonthLayoutListener);
				}
			}
		}
	};
	/**
	 * 平均百公里油耗-月曲线图：监听器
	 */
	ViewTreeObserver.OnGlobalLayoutListener averageFuelDataLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Same check as the other chart listeners, applied to the average fuel chart.
			if (11 == averageFuelRadioGroup.getCheckedRadioButtonId()) {
				averageFuelDataScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}
	};
	
	/**
	 * Handler，用于更新作业时长布局，燃油消耗布局，平均百公里油耗布局
	 *
	 */
	class ViewHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// data is replaced for every message before the switch, so even a title response
			// becomes the source for later totals. The refresh is skipped while the fragment is
			// detached, but the response is still stored.
			data = (GetDeviceElectronicMonthlyData) msg.obj;
			switch (msg.what) {
			case REFRESH_WORKTIME:		//刷新作业时长布局
				if (getActivity() != null) {
					refreshView(Type.worktime);
				}
				break;
			case REFRESH_FUELCONSUME:		//刷新燃油消耗布局
				if (getActivity() != null) {
					refreshView(Type.fuelconsume);
				}
				break;
			case REFRESH_AVERAGE_FUELCONSUME:	//刷新平均百公里油耗布局
				if (getActivity() != null) {
					refreshView(Type.averagefuel);
				}
				break;
			case REFRESH_ALL:		//刷新全部布局
				if (getActivity() != null) {
					refreshView(Type.all);
				}
				break;
			case REFRESH_TITLE:		//刷新标题布局
				if (getActivity() != null) {
					// For title, refreshView updates only the totals.
					refreshView(Type.title);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Events from the fragment manager are ignored by this fragment.
	 */
	@Override
	public void transferEvent(FragmentTransEvent event) {
		
	}
}
