/*
 * Shows today's fuel consumption for the selected device. initView creates the handler, starts the
 * working-condition request, hides the detail layout and adds an empty time-line view. The
 * request's callback stores data and posts REFRESH_DATA to ViewHandler, which calls refreshData.
 * refreshData writes the total, work, lazy and average figures into four text views. It then turns
 * each detail entry's upload_time into seconds of the day, sorts the entries ascending and adds a
 * FuelLevelLineView built from them.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.service.result.GetDeviceWorkingConditionResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.view.FuelLevelLineView;
import com.rendalin.lingtong.ui.view.FuelLevelTimeLineView;

import java.util.Collections;
import java.util.Comparator;

@ContentView(R.layout.activity_device_today_oil_consumption)
public class DeviceTodayOilConsumptionActivity extends TitleViewActivity {

    private final String TAG = "DeviceTodayOilConsumptionActivity";

    @ViewInject(R.id.textview_total_oil_consumption_content)
    private TextView totalOilConsumptionTextView;

    @ViewInject(R.id.textview_valid_oil_consumption_content)
    private TextView validConsumptionTextView;

    @ViewInject(R.id.textview_invalid_oil_consumption_content)
    private TextView invalidOilConsumptionTextView;

    @ViewInject(R.id.textview_average_oil_consumption_content)
    private TextView averageOilConsumptionTextView;

    @ViewInject(R.id.layout_today_total_oil_consumption_detail)
    private LinearLayout detailLayout;

    @ViewInject(R.id.layout_fuel_level_time)
    private LinearLayout fuelLevelTimeLayout;

    @ViewInject(R.id.layout_oil_consumption_detail)
    private LinearLayout oilConsumptionDetailLayout;

    /**
     * Created in initView before the request is sent, so the callback can always post to it.
     */
    private ViewHandler viewHandler;
    private GetDeviceWorkingConditionData data;
    /**
     * Message code shared by the request callback and ViewHandler.
     */
    private final int REFRESH_DATA = 1001;

    @Override
    public void init() {
        super.init();
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.rail_today_total_oil_consumption_detail));
    }

    private void initView() {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }

        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            Service.getInstance().getDeviceWorkingCondition(Service.getInstance()
                    .getTermManager().getSelectedTerminal().getCar_id(), new ServiceResultProcessor() {
                @Override
                public void process(ServiceResult serviceResult) {
                    if (serviceResult != null && serviceResult instanceof GetDeviceWorkingConditionResult) {
                        GetDeviceWorkingConditionResult result = (GetDeviceWorkingConditionResult) serviceResult;
                        if (result.getGeneralHttpData() != null && result.getGeneralHttpData() instanceof GetDeviceWorkingConditionData) {
                            data = result.getGeneralHttpData();
                            // data is written on the callback's thread and read later in
                            // handleMessage, which runs on the handler's thread.
                            viewHandler.sendEmptyMessage(REFRESH_DATA);
                        }
                    }

                }
            });
        }
        detailLayout.setVisibility(View.GONE);
        // This time axis is added without any data; only the consumption line view below receives
        // the detail list.
        FuelLevelTimeLineView fuelLevelTimeLineView = new FuelLevelTimeLineView(this);
        fuelLevelTimeLayout.addView(fuelLevelTimeLineView);
    }

    private void refreshData() {
        if (data != null && data.getFuelConsume() != null) {
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(totalOilConsumptionTextView, data.getFuelConsume().getTotal());
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(validConsumptionTextView, data.getFuelConsume().getWork());
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(invalidOilConsumptionTextView, data.getFuelConsume().getLazy());
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentOilTextSize(averageOilConsumptionTextView, data.getFuelConsume().getAverage());
            // Sorting must come before the line view is built, because the view takes the detail
            // list as it is ordered at that moment.
            sortFuelConsumeDetail();
            if (data != null && data.getFuelConsume() != null && data.getFuelConsume().getDetail() != null) {
                FuelLevelLineView fuelLevelLineView = new FuelLevelLineView(this,
                        data.getFuelConsume().getDetail());
                // Every refresh appends a new line view; earlier ones are not removed.
                oilConsumptionDetailLayout.addView(fuelLevelLineView);
                fuelLevelLineView.invalidate();
            }

        }
    }

    private void sortFuelConsumeDetail() {
        if (data != null && data.getFuelConsume() != null && data.getFuelConsume().getDetail() != null) {
            for (GetDeviceWorkingConditionData.FuelConsumeDetail f : data.getFuelConsume().getDetail()) {
                try {
                    // getSeconds returns 0 for text it cannot parse, so such entries get time 0
                    // and sort to the front.
                    f.setTime(getSeconds(f.getUpload_time()));
                } catch (Exception e) {
                }
            }
            Collections.sort(data.getFuelConsume().getDetail(), new FuelConsumeComparator());
        }
    }

    /**
     * Raw Comparator: each argument is cast to FuelConsumeDetail, so the list must hold only that
     * type.
     */
    class FuelConsumeComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            GetDeviceWorkingConditionData.FuelConsumeDetail detail1 = (GetDeviceWorkingConditionData.FuelConsumeDetail) object1;
            GetDeviceWorkingConditionData.FuelConsumeDetail detail2 = (GetDeviceWorkingConditionData.FuelConsumeDetail) object2;
            int result = 0;
            try {
                // Orders by ascending time, and equal times compare as 0. For example, 30615
                // against 30000 gives 1.
                result = detail1.getTime() < detail2.getTime() ? -1
                        : (detail1.getTime() == detail2.getTime() ? 0 : 1);
            } catch (Exception e) {
            }
            return result;

        }
    }


    //得到该时间段的秒数
    private long getSeconds(String time) {
        // Takes the text after the first space, or the whole string if there is none, and reads it
        // as hh:mm:ss. For example, "08:30:15" gives 8*3600 + 30*60 + 15 = 30615. Null, missing
        // parts or non-numeric parts fall into the catch and return 0.
        long seconds = 0;
        try {
            String hhmmss = time.substring(time.indexOf(" ") + 1);

            String[] tempHh_mm_ss = hhmmss.split(":");

            seconds = Long.parseLong(tempHh_mm_ss[0]) * 60 * 60 + Long
                    .parseLong(tempHh_mm_ss[1])
                    * 60
                    + Long.parseLong(tempHh_mm_ss[2]);
        } catch (Exception e) {
        }
        return seconds;
    }

    /**
     * Runs refreshData for REFRESH_DATA only once data has been set.
     */
    class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_DATA:
                    if (data != null) {
                        refreshData();
                    }
                    break;
            }
        }
    }


}
