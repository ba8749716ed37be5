/*
 * Shows today's working time for the selected device. initView creates the handler, starts the
 * working-condition request, hides the detail layout and lays out an hour axis of 25 labels. The
 * request's callback stores data and posts REFRESH_DATA to ViewHandler, which calls refreshData.
 * refreshData fills the total, effective and lazy time texts. It gives the detail list to the
 * timeline view from the layout and to a newly created WorkingTimeDeatilLineViewV2.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceWorkingConditionData;
import com.torneto.service.service.result.GetDeviceWorkingConditionResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.view.WorkingTimeDeatilLineViewV2;
import com.rendalin.lingtong.ui.view.WorkingTimelineView;

@ContentView(R.layout.activity_device_today_work_time)
public class DeviceTodayWorkTimeActivity extends TitleViewActivity {

    private final String TAG = "DeviceTodayWorkTimeActivity";

    @ViewInject(R.id.layout_work_time_detail)
    private LinearLayout workTimeDeatilLayout;

    @ViewInject(R.id.layout_working_time)
    private LinearLayout workingTimeLayout;

    @ViewInject(R.id.working_time_line_view)
    private WorkingTimelineView workingTimeLineView;

    @ViewInject(R.id.textview_total_working_time_content)
    private TextView totalWorkingTimeTextView;

    @ViewInject(R.id.textview_valid_working_time_content)
    private TextView validWorkingTimeTextView;

    @ViewInject(R.id.textview_invalid_working_time_content)
    private TextView invalidWorkingTimeTextView;

    @ViewInject(R.id.layout_today_total_work_time_detail)
    private LinearLayout detailLayout;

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
        setCenterViewContent(getResources().getString(R.string.rail_today_total_work_time_detail));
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
                            Logger.verbose(data.getFuelLevel());
                            // viewHandler was created at the top of initView, before this request
                            // was sent.
                            viewHandler.sendEmptyMessage(REFRESH_DATA);
                        }
                    }

                }
            });
        }
        detailLayout.setVisibility(View.GONE);
        // i runs from 0 to 24 inclusive, giving 25 labels. Single digits are zero-padded, so 7
        // becomes "07".
        for (int i = 0; i <= 24; i++) {
            TextView textview = new TextView(this);
            // Zero width with weight 1 gives every label an equal share of the row.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            textview.setGravity(Gravity.CENTER);
            textview.setTextColor(getResources().getColor(R.color.rail_grey2));
            textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f);
            textview.setText(i < 10 ? ("0" + i) : (i + ""));
            workingTimeLayout.addView(textview, param);
        }
    }

    private void refreshData() {
        if (data != null && data.getWorkTime() != null) {
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(this, totalWorkingTimeTextView, data.getWorkTime().getTime());
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(this, validWorkingTimeTextView, data.getWorkTime().getEffectTime());
            CalculateWorkTimeAndOilConsumption.getInstance().setDifferentTimeTextSize(this, invalidWorkingTimeTextView, data.getWorkTime().getLazyTime());
            // The timeline view comes from the layout and is reused with the new list. The detail
            // view below is created fresh and appended on every refresh.
            workingTimeLineView.setDataList(data.getWorkTime().getDetail());
            workingTimeLineView.invalidate();
            WorkingTimeDeatilLineViewV2 workTimeDetailLineView = new WorkingTimeDeatilLineViewV2(this);
            workTimeDetailLineView.setDataList(data.getWorkTime().getDetail());
            workTimeDeatilLayout.addView(workTimeDetailLineView);
        }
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
