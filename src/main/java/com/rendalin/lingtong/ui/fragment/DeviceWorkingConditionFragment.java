/*
 * Shows a live dashboard of one vehicle terminal's working condition: six round gauges (fuel
 * level, engine speed, hydraulic oil and water temperature, voltage, signal), today's work time
 * and fuel consumption figures, and a 24-hour work timeline. getDeviceWorkingCondition asks the
 * Service singleton for a result, stores it in the shared data field and posts REFRESH_DATA to
 * ViewHandler, whose handleMessage calls refreshData to paint every view. initView sets
 * placeholder "--" texts and fires a first request. From onResume on, RefreshThread repeats the
 * request every ten seconds while the fragment is visible. onPause ends that loop, while
 * onHiddenChanged only suspends the requests, so both lifecycle and visibility gate polling.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.service.result.GetDeviceWorkingConditionResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.DeviceTodayOilConsumptionActivity;
import com.rendalin.lingtong.ui.activity.DeviceTodayWorkTimeActivity;
import com.rendalin.lingtong.ui.activity.DeviceWorkConditionDetailActivity;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.view.RoundProgressBar;
import com.rendalin.lingtong.ui.view.WorkingTimelineView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fields marked ViewInject are filled from the layout ids by xUtils injection. The code first
 * reads them in initView, which runs from init.
 */
public class DeviceWorkingConditionFragment extends BaseFragment implements
        FragmentTransListener {
    private final String TAG = "DeviceWorkingCondition";
    /**
     * Latest response payload. The service callback writes it and refreshData reads it through
     * ViewHandler. It stays null until the first accepted response, and each new response replaces
     * it whole.
     */
    private GetDeviceWorkingConditionData data;
    @ViewInject(R.id.working_time_line_view)
    private WorkingTimelineView workingTimeLineView;
    @ViewInject(R.id.layout_working_time)
    private LinearLayout workingTimeLayout;
    private ViewHandler viewHandler;
    @ViewInject(R.id.textview_fuel_level)
    private RoundProgressBar fuelLevelProgress;
    /**
     * Scale maximums the gauges draw progress against, so a fuel level of 50 fills half its ring
     * and an engine speed of 1500 fills half of 3000.
     */
    private final int FUEL_LEVEL_MAX = 100;
    @ViewInject(R.id.textview_engine_speed)
    private RoundProgressBar engineSpeedProgress;
    private final int ENGIN_SPEED_MAX = 3000;
    @ViewInject(R.id.textview_hydraulic_oil_temperature)
    private RoundProgressBar hydraulicOilTemperatureProgress;
    private final int HYDRAULIC_OIL_TEMP_MAX = 150;
    @ViewInject(R.id.textview_water_temperature)
    private RoundProgressBar waterTemperatureProgress;
    private final int WATER_TEMPERATURE_MAX = 150;
    @ViewInject(R.id.textview_date_time)
    private TextView dateTimeTextView;
    @ViewInject(R.id.textview_voltage)
    private RoundProgressBar voltageProgress;
    @ViewInject(R.id.textview_signal)
    private RoundProgressBar signalProgress;
    @ViewInject(R.id.img_signal)
    private ImageView signalImg;
    @ViewInject(R.id.textview_total_working_time_content)
    private TextView totalWorkingTimeTextView;
    @ViewInject(R.id.imageview_total_working_time)
    private ImageView totalWorkTimeImg;
    @ViewInject(R.id.textview_invalid_working_time_content)
    private TextView invalidWorkingTimeTextView;
    @ViewInject(R.id.imageview_invalid_working_time)
    private ImageView invalidWorkTimeImg;
    @ViewInject(R.id.textview_valid_working_time_content)
    private TextView validWorkingTimeTextView;
    @ViewInject(R.id.imageview_valid_working_time)
    private ImageView validWorkTimeImg;
    @ViewInject(R.id.textview_total_working_time_label)
    private TextView totalWorkTimeLabelTextView;
    @ViewInject(R.id.textview_invalid_working_time_label)
    private TextView invalidWorkTimeLabelTextView;
    @ViewInject(R.id.textview_valid_working_time_label)
    private TextView validWorkTimeLabelTextView;
    @ViewInject(R.id.textview_total_oil_consumption_content)
    private TextView totalOilConsumptionTextView;
    @ViewInject(R.id.textview_invalid_oil_consumption_content)
    private TextView invalidOilConsumptionTextView;
    @ViewInject(R.id.textview_valid_oil_consumption_content)
    private TextView validConsumptionTextView;
    @ViewInject(R.id.textview_average_oil_consumption_content)
    private TextView averageOilConsumptionTextView;
    @ViewInject(R.id.view_work_time_line1)
    private View workTimeLine1View;
    @ViewInject(R.id.view_work_time_line2)
    private View workTimeLine2View;
    @ViewInject(R.id.layout_twoGeneration)
    private LinearLayout twoGenerationLayout;

    /**
     * Message code that ViewHandler switches on. It is a compile-time constant, which is what lets
     * it serve as a case label.
     */
    private final int REFRESH_DATA = 1001;

    /**
     * Polling thread. It is replaced in every onResume and told to stop in onPause.
     */
    private RefreshThread thread;
    /**
     * Vehicle id sent with each request. A car_id extra on the host intent, read in onResume,
     * takes priority; otherwise the first request fills it from the selected terminal and later
     * requests reuse it.
     */
    private String car_id;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(
                R.layout.fragment_device_working_condition, container, false);
    }

    /**
     * Accepts fragment-transfer events and ignores them.
     */
    @Override
    public void transferEvent(FragmentTransEvent event) {
    }

    @Override
    public void init(View view) {
        initView();
    }


    /**
     * Requests the working condition for car_id and hands a usable result to the UI; nothing is
     * sent when no terminal is selected. Only a GetDeviceWorkingConditionResult whose payload is a
     * GetDeviceWorkingConditionData is accepted, and anything else, including null, leaves data
     * and the views as they were. Called from initView and from RefreshThread.
     */
    private void getDeviceWorkingCondition() {
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {

            // The id is resolved lazily, so an id taken from the launching intent is not
            // overwritten by the selected terminal's id.
            if (TextUtils.isEmpty(car_id)) {
                car_id = Service.getInstance().getTermManager()
                        .getSelectedTerminal().getCar_id();
            }
            Service.getInstance().getDeviceWorkingCondition(car_id,
                    new ServiceResultProcessor() {
                        @Override
                        public void process(ServiceResult serviceResult) {
                            if (null != serviceResult
                                    && serviceResult instanceof GetDeviceWorkingConditionResult) {
                                GetDeviceWorkingConditionResult result = (GetDeviceWorkingConditionResult) serviceResult;
                                if (result.getGeneralHttpData() != null
                                        && result.getGeneralHttpData() instanceof GetDeviceWorkingConditionData) {
                                    // Store first, then post: the handler reads the field when it
                                    // runs rather than a copy carried in the message. If a newer
                                    // response lands before the message is handled, the newer one
                                    // is painted.
                                    data = result.getGeneralHttpData();
                                    // Painting goes through the handler, so view updates run on
                                    // the thread whose Looper the handler was built with, not on
                                    // whatever thread delivers the result.
                                    viewHandler.sendEmptyMessage(REFRESH_DATA);
                                }
                            }
                        }
                    });
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        // The handler is created once, and it must exist before getDeviceWorkingCondition below
        // because the callback posts to it.
        if (viewHandler == null) {
            viewHandler = new ViewHandler(this);
        }
        // Placeholder texts shown until the first response arrives; invalidate makes the custom
        // gauges redraw with them.
        fuelLevelProgress.setText("--" + "%");
        engineSpeedProgress.setText("--" + "rpm");
        hydraulicOilTemperatureProgress.setText("--" + "℃");
        waterTemperatureProgress.setText("--" + "℃");
        voltageProgress.setText("--" + "V");
        signalProgress
                .setText(getResources().getString(R.string.signal_zero));
        fuelLevelProgress.invalidate();
        engineSpeedProgress.invalidate();
        hydraulicOilTemperatureProgress.invalidate();
        waterTemperatureProgress.invalidate();
        voltageProgress.invalidate();
        signalProgress.invalidate();

        // Work-time icons and divider lines start visible and the three labels grey.
        totalWorkTimeImg.setVisibility(View.VISIBLE);
        invalidWorkTimeImg.setVisibility(View.VISIBLE);
        validWorkTimeImg.setVisibility(View.VISIBLE);
        totalWorkTimeLabelTextView.setTextColor(getResources().getColor(
                R.color.grey_text));
        validWorkTimeLabelTextView.setTextColor(getResources().getColor(
                R.color.grey_text));
        invalidWorkTimeLabelTextView.setTextColor(getResources().getColor(
                R.color.grey_text));
        workTimeLine1View.setVisibility(View.VISIBLE);
        workTimeLine2View.setVisibility(View.VISIBLE);

        // The first request fires at once instead of waiting for RefreshThread's cycle.
        getDeviceWorkingCondition();
        // Builds the hour labels under the timeline: 25 equal-weight cells from 00 to 24, so each
        // gap between neighbouring labels spans one hour. For example, i = 7 prints "07" and i =
        // 13 prints "13".
        for (int i = 0; i <= 24; i++) {
            TextView textview = new TextView(getActivity());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            textview.setGravity(Gravity.CENTER);
            textview.setTextColor(getResources().getColor(
                    R.color.rail_grey2));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            textview.setText(i < 10 ? "0" + i : "" + i);
            workingTimeLayout.addView(textview, param);
        }

        // The extra layout is made visible only for a selected terminal that reports no video.
        // Without a selection, it keeps the visibility set in the layout.
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null
                && !Service.getInstance().getTermManager()
                .getSelectedTerminal().hasVideo()) {
            twoGenerationLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Paints every view from data. It returns early when the payload or its work-time or
     * fuel-consumption parts are missing, so those can be dereferenced below. The gauge updates
     * sit in a try block: if one throws, for example on a null reading, the rest of that block is
     * skipped, but the date, work-time, consumption and timeline updates still run.
     */
    private void refreshData() {
        if (data == null || data.getWorkTime() == null
                || data.getFuelConsume() == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",
                Locale.getDefault());
        // The date label shows the device's current date at paint time, as year, month and day
        // separated by dots, not a date taken from the payload.
        dateTimeTextView.setText(sdf.format(System.currentTimeMillis()));
        try {
            // A blank or whitespace-only reading shows "--" with its unit; otherwise the raw
            // string is shown as sent. Each text is set before its colour and progress helper
            // runs.
            fuelLevelProgress.setText((data.getFuelLevel().trim().isEmpty() ? "--"
                    : data.getFuelLevel()) + "%");
            initFuelLevelCircle();
            engineSpeedProgress.setText((data.getEngineSpeed().trim().isEmpty() ? "--"
                    : data.getEngineSpeed()) + "" + "rpm");
            initEngineSpeedCircle();
            hydraulicOilTemperatureProgress.setText((data.getFuelTemperature().trim().isEmpty() ? "--"
                    : data.getFuelTemperature()) + "" + "℃");
            initHydraulicOilTemperatureCircle();
            waterTemperatureProgress.setText((data.getWaterTemperature().trim().isEmpty() ? "--"
                    : data.getWaterTemperature()) + "" + "℃");
            initWaterTemperatureCircle();
            // The voltage reading is divided by 1000 to give volts, rounded half-up to two
            // decimals. For example, "24680" gives 24.68 and prints "24.68V", while "13500" gives
            // 13.5 and prints "13.5V" because doubleValue keeps no trailing zero.
            if (data.getVoltage().trim().isEmpty()) {
                voltageProgress.setText("--" + "V");
            } else {
                BigDecimal bigDecimal = new BigDecimal(
                        CalculateWorkTimeAndOilConsumption.getInstance()
                                .getIntFromString(data.getVoltage()) / 1000.0);
                voltageProgress.setText(bigDecimal.setScale(2,
                        BigDecimal.ROUND_HALF_UP).doubleValue()
                        + "V");
            }
            initVoltageProgress();
            initSignalProgress();

            // Redraw all gauges after their texts, colours and progress changed.
            fuelLevelProgress.invalidate();
            engineSpeedProgress.invalidate();
            hydraulicOilTemperatureProgress.invalidate();
            waterTemperatureProgress.invalidate();
            voltageProgress.invalidate();
            signalProgress.invalidate();
        } catch (Exception e) {
            Log.e(TAG, "refreshData: gauge update failed", e);
        }
        // The time-text helper takes a Context, so these three labels are skipped while the
        // fragment is detached; the consumption labels below are not.
        if (getActivity() != null) {
            CalculateWorkTimeAndOilConsumption.getInstance()
                    .setDifferentTimeTextSize(getActivity(),
                            totalWorkingTimeTextView,
                            data.getWorkTime().getTime());
            CalculateWorkTimeAndOilConsumption.getInstance()
                    .setDifferentTimeTextSize(getActivity(),
                            validWorkingTimeTextView,
                            data.getWorkTime().getEffectTime());
            CalculateWorkTimeAndOilConsumption.getInstance()
                    .setDifferentTimeTextSize(getActivity(),
                            invalidWorkingTimeTextView,
                            data.getWorkTime().getLazyTime());
        }
        // getFuelConsume was already checked non-null at the top, so this test always passes here.
        if (data.getFuelConsume() != null) {
            CalculateWorkTimeAndOilConsumption.getInstance()
                    .setDifferentOilTextSize(totalOilConsumptionTextView,
                            data.getFuelConsume().getTotal());
            CalculateWorkTimeAndOilConsumption.getInstance()
                    .setDifferentOilTextSize(validConsumptionTextView,
                            data.getFuelConsume().getWork());
            CalculateWorkTimeAndOilConsumption.getInstance()
                    .setDifferentOilTextSize(invalidOilConsumptionTextView,
                            data.getFuelConsume().getLazy());
            CalculateWorkTimeAndOilConsumption.getInstance()
                    .setDifferentOilTextSize(averageOilConsumptionTextView,
                            data.getFuelConsume().getAverage());
        }
        // The timeline takes the day's detail list and is redrawn to show it.
        workingTimeLineView.setDataList(data.getWorkTime().getDetail());
        workingTimeLineView.invalidate();
    }

    /**
     * Colours and fills the fuel ring. An empty reading only turns the text blue and leaves the
     * ring as it was. Readings from 0 to 23 take the low colour and readings above 23 up to 100
     * take the high colour, so 23 is low and 23.5 is high. A value outside 0..100 keeps the
     * previous colours but is still set as progress.
     */
    private void initFuelLevelCircle() {
        if (data.getFuelLevel().isEmpty()) {
            fuelLevelProgress.setTextColor(getResources().getColor(
                    R.color.rail_blue));
        } else {
            double value = CalculateWorkTimeAndOilConsumption.getInstance()
                    .getDoubleFromString(data.getFuelLevel());
            if (0.f <= value && value <= 23f) {
                fuelLevelProgress.setProgressColor(getResources().getColor(
                        R.color.rail_fuel_level_low));
                fuelLevelProgress.setTextColor(getResources().getColor(
                        R.color.rail_fuel_level_low));
            } else if (23f < value && value <= 100f) {
                fuelLevelProgress.setProgressColor(getResources().getColor(
                        R.color.rail_fuel_level_high));
                fuelLevelProgress.setTextColor(getResources().getColor(
                        R.color.rail_fuel_level_high));
            }
            fuelLevelProgress.setMax(FUEL_LEVEL_MAX);
            fuelLevelProgress.setProgress(value);
        }
    }

    /**
     * Fills the engine-speed ring on a 0..3000 scale. Readings from 0 to 6000 take the
     * engine-speed colour; other values keep earlier colours. An empty reading only sets blue
     * text.
     */
    private void initEngineSpeedCircle() {
        if (data.getEngineSpeed().isEmpty()) {
            engineSpeedProgress.setTextColor(getResources().getColor(
                    R.color.rail_blue));
        } else {
            double value = CalculateWorkTimeAndOilConsumption.getInstance()
                    .getDoubleFromString(data.getEngineSpeed());
            if (0.f <= value && value <= 6000f) {
                engineSpeedProgress.setProgressColor(getResources().getColor(
                        R.color.rail_engine_speed));
                engineSpeedProgress.setTextColor(getResources().getColor(
                        R.color.rail_engine_speed));
            }
            engineSpeedProgress.setMax(ENGIN_SPEED_MAX);
            engineSpeedProgress.setProgress(value);
        }
    }

    /**
     * Three colour bands for hydraulic oil temperature: up to 20 is low, above 20 up to 102 is
     * mid, and above 102 is high. So 20 is low, 20.1 is mid, 102 is mid and 103 is high, and
     * negative readings land in the low band. The ring scale tops out at 150.
     */
    private void initHydraulicOilTemperatureCircle() {
        if (data.getFuelTemperature().isEmpty()) {
            hydraulicOilTemperatureProgress.setTextColor(getResources()
                    .getColor(R.color.rail_blue));
        } else {
            double value = CalculateWorkTimeAndOilConsumption.getInstance()
                    .getDoubleFromString(data.getFuelTemperature());
            if (value <= 20f) {
                hydraulicOilTemperatureProgress.setProgressColor(getResources()
                        .getColor(R.color.rail_hydraulic_oil_temperature_low));
                hydraulicOilTemperatureProgress.setTextColor(getResources()
                        .getColor(R.color.rail_hydraulic_oil_temperature_low));
            } else if (20f < value && value <= 102f) {
                hydraulicOilTemperatureProgress.setProgressColor(getResources()
                        .getColor(R.color.rail_hydraulic_oil_temperature_mid));
                hydraulicOilTemperatureProgress.setTextColor(getResources()
                        .getColor(R.color.rail_hydraulic_oil_temperature_mid));
            } else if (102f < value) {
                hydraulicOilTemperatureProgress
                        .setProgressColor(getResources().getColor(
                                R.color.rail_hydraulic_oil_temperature_high));
                hydraulicOilTemperatureProgress
                        .setTextColor(getResources().getColor(
                                R.color.rail_hydraulic_oil_temperature_high));
            }
            hydraulicOilTemperatureProgress.setMax(HYDRAULIC_OIL_TEMP_MAX);
            hydraulicOilTemperatureProgress.setProgress(value);
        }
    }

    /**
     * Follows the same pattern as hydraulic oil, but the low band ends at 30: 30 is low, 31 is
     * mid, 102 is mid and 102.5 is high. The ring scale is 150.
     */
    private void initWaterTemperatureCircle() {
        if (data.getWaterTemperature().isEmpty()) {
            waterTemperatureProgress.setTextColor(getResources().getColor(
                    R.color.rail_blue));
        } else {
            double value = CalculateWorkTimeAndOilConsumption.getInstance()
                    .getDoubleFromString(data.getWaterTemperature());
            if (value <= 30f) {
                waterTemperatureProgress.setProgressColor(getResources()
                        .getColor(R.color.rail_water_temperature_low));
                waterTemperatureProgress.setTextColor(getResources().getColor(
                        R.color.rail_water_temperature_low));
            } else if (30f < value && value <= 102f) {
                waterTemperatureProgress.setProgressColor(getResources()
                        .getColor(R.color.rail_water_temperature_mid));
                waterTemperatureProgress.setTextColor(getResources().getColor(
                        R.color.rail_water_temperature_mid));
            } else if (102f < value) {
                waterTemperatureProgress.setProgressColor(getResources()
                        .getColor(R.color.rail_water_temperature_high));
                waterTemperatureProgress.setTextColor(getResources().getColor(
                        R.color.rail_water_temperature_high));
            }
            waterTemperatureProgress.setMax(WATER_TEMPERATURE_MAX);
            waterTemperatureProgress.setProgress(value);
        }
    }

    /**
     * Fills the voltage ring on a 0..40 volt scale, using the same division by 1000 as the text
     * but without rounding; 24680 fills 24.68 of 40. An empty voltage leaves the ring as it was.
     */
    private void initVoltageProgress() {
        if (!data.getVoltage().isEmpty()) {
            double voltage = CalculateWorkTimeAndOilConsumption.getInstance()
                    .getIntFromString(data.getVoltage()) / 1000.0;
            voltageProgress.setMax(40);
            voltageProgress.setProgress(voltage);
        }
    }

    /**
     * Signal strength is an integer level from 0 to 4, drawn against a max of 4. The text colour
     * is reset to blue first, so levels 2 to 4 stay blue, while 1 turns yellow and 0 or any
     * unexpected level turns red. Levels 2 and 3 share one text but use different icons.
     */
    private void initSignalProgress() {
        int signal = CalculateWorkTimeAndOilConsumption.getInstance()
                .getIntFromString(data.getSignal());
        signalProgress.setMax(4);
        signalProgress.setProgress(signal);
        signalProgress.setTextColor(getResources().getColor(R.color.rail_blue));
        switch (signal) {
            case 0:
                signalProgress.setText(getResources().getString(
                        R.string.signal_zero));
                signalProgress.setTextColor(getResources().getColor(
                        R.color.signal_red));
                signalImg.setImageResource(R.drawable.signal_zero);
                break;
            case 1:
                signalProgress.setText(getResources().getString(
                        R.string.signal_one));
                signalProgress.setTextColor(getResources().getColor(
                        R.color.signal_yellow));
                signalImg.setImageResource(R.drawable.signal_one);
                break;
            case 2:
                signalProgress.setText(getResources().getString(
                        R.string.signal_two_or_three));
                signalImg.setImageResource(R.drawable.signal_two);
                break;
            case 3:
                signalProgress.setText(getResources().getString(
                        R.string.signal_two_or_three));
                signalImg.setImageResource(R.drawable.signal_three);
                break;
            case 4:
                signalProgress.setText(getResources().getString(
                        R.string.signal_four));
                signalImg.setImageResource(R.drawable.signal_four);
                break;
            // Any level outside 0..4 is shown exactly like level 0.
            default:
                signalProgress.setText(getResources().getString(
                        R.string.signal_zero));
                signalProgress.setTextColor(getResources().getColor(
                        R.color.signal_red));
                signalImg.setImageResource(R.drawable.signal_zero);
                break;
        }
    }

    /**
     * Routes taps on the gauge and summary panels. The six gauge panels open the detail screen
     * with a "type" extra naming the reading to show; the two today panels open their own screens
     * with no extra.
     */
    @OnClick({R.id.layout_fuellevel, R.id.layout_enginespeed,
            R.id.layout_fueltemperature, R.id.layout_watertemperature,
            R.id.layout_voltage, R.id.layout_signal,
            R.id.layout_today_total_oil_consumption_detail,
            R.id.layout_today_total_work_time_detail})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_fuellevel:
                // Starting an activity needs a live host, so the tap is ignored while detached or
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(
                            getActivity(),
                            DeviceWorkConditionDetailActivity.class)
                            .putExtra("type",
                                    "fuel_position"));
                }
                break;
            case R.id.layout_enginespeed:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(
                            getActivity(),
                            DeviceWorkConditionDetailActivity.class)
                            .putExtra("type",
                                    "engine_rpm"));
                }
                break;
            case R.id.layout_fueltemperature:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(
                            getActivity(),
                            DeviceWorkConditionDetailActivity.class)
                            .putExtra("type",
                                    "oil_temperature"));
                }
                break;
            case R.id.layout_watertemperature:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(
                            getActivity(),
                            DeviceWorkConditionDetailActivity.class)
                            .putExtra("type",
                                    "water_temperature"));
                }
                break;
            case R.id.layout_voltage:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(
                            getActivity(),
                            DeviceWorkConditionDetailActivity.class)
                            .putExtra("type",
                                    "voltage"));
                }
                break;
            case R.id.layout_signal:
                if (getActivity() != null && !getActivity().isFinishing()) {
                    startActivity(new Intent(
                            getActivity(),
                            DeviceWorkConditionDetailActivity.class)
                            .putExtra("type",
                                    "signal"));
                }
                break;
            case R.id.layout_today_total_oil_consumption_detail:
                startActivity(new Intent(
                        getActivity(),
                        DeviceTodayOilConsumptionActivity.class));
                break;
            case R.id.layout_today_total_work_time_detail:
                startActivity(new Intent(
                        getActivity(),
                        DeviceTodayWorkTimeActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Handles REFRESH_DATA on the thread of the Looper it was created with. The weak reference
     * lets the check below see whether the fragment is still reachable, and handleMessage reaches
     * data and refreshData through the enclosing fragment.
     */
    private class ViewHandler extends Handler {

        private final WeakReference<DeviceWorkingConditionFragment> mainActivityReference;

        public ViewHandler(DeviceWorkingConditionFragment activity) {
            this.mainActivityReference = new WeakReference<DeviceWorkingConditionFragment>(
                    activity);
        }

        public void handleMessage(Message msg){
            super.handleMessage(msg);
            DeviceWorkingConditionFragment curActivity = mainActivityReference
                    .get();
            if (curActivity != null) {
                switch (msg.what) {
                    case REFRESH_DATA:
                        // refreshData tests data as well, so this branch mainly adds a log line
                        // for the null case.
                        if (data != null) {
                            refreshData();
                        } else {
                            Logger.verbose("data = null ");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Hiding only gates the requests: the thread keeps looping and sleeping. It requests again on
     * its first wake after the fragment shows, which can be up to ten seconds later.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden){
            if(thread != null){
                thread.setVisibile(false);
            }
        }else {
            if(thread != null){
                thread.setVisibile(true);
            }
        }

    }

    /**
     * Replaces the polling thread on each resume. Interrupting the old thread wakes it from sleep;
     * its catch sets the flag again and the next loop check returns, so the old poller ends. Then
     * car_id is refreshed from the host intent, and a new thread starts whose first pass requests
     * at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (thread != null && !thread.isInterrupted()) {
            try {
                thread.interrupt();
            } catch (Exception e){
            }
        }
        // A car_id extra on the host intent replaces any id held from earlier.
        if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null
                && getActivity().getIntent().getExtras().containsKey("car_id")){
            car_id = getActivity().getIntent().getExtras().getString("car_id");
        }
        thread = new RefreshThread(this);
        thread.start();
    }

    /**
     * Clearing resume ends the loop when the current sleep finishes, without another request.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (thread != null) {
            thread.close();
        }
    }

    /**
     * Being static, it reaches the fragment only through the weak reference. Each pass checks for
     * an interrupt, requests if visible and sleeps, and it repeats while resume is true. Both
     * flags are volatile because lifecycle callbacks on another thread write them while this
     * thread reads them.
     */
    private static class RefreshThread extends Thread {
        private final WeakReference<DeviceWorkingConditionFragment> mainActivityReference;
        private volatile boolean visibile = true;
        private volatile boolean resume = true;

        public RefreshThread(DeviceWorkingConditionFragment activity) {
            this.mainActivityReference = new WeakReference<>(
                    activity);
        }

        @Override
        public void run() {
            super.run();
            while(resume){
                if (this.mainActivityReference.get() != null) {
                    // Exit point for the interrupt sent from onResume, checked before each
                    // request.
                    if (currentThread().isInterrupted()) {
                        return;
                    }
                    // The sleep runs while hidden too, so a hidden fragment does not spin.
                    try {
                        if (this.visibile) {
                            this.mainActivityReference.get().getDeviceWorkingCondition();
                        }
                        sleep(10 * 1000);// 每10秒轮询一次
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        currentThread().interrupt();
                    }
                }
            }
        }

        /**
         * Ends the loop at its next condition check. A sleep already in progress is not
         * interrupted.
         */
        public void close() {
            this.resume = false;
        }

        /**
         * Called from onHiddenChanged. False skips requests while keeping the thread alive.
         */
        public void setVisibile(boolean bool) {
            this.visibile = bool;
        }
    }
}
