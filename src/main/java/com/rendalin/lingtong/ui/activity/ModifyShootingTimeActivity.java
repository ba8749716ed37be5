/*
 * Lets the user choose a recording duration of one, two or three minutes and saves it through the
 * service. init reads the current choice as an index from 1 to 3 from the "shootingTime" extra and
 * shows the marker for that option. A tap stores the index in the duration field and sends the
 * matching number of seconds to Service.modifyRecordDuration. MyHandler receives the outcome; on
 * success it returns the index to the caller with setResult and finishes.
 */
package com.rendalin.lingtong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifyRecordDurationParam;
import com.torneto.service.service.result.ModifyRecordDurationResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.App;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_modify_shooting_time)
public class ModifyShootingTimeActivity extends TitleViewActivity {

    private static final int SUCCESS = 1000;

    private static final int FAILED = 1001;

    @ViewInject(R.id.txt_one_min)
    private TextView oneMin;

    @ViewInject(R.id.txt_two_min)
    private TextView twoMin;

    @ViewInject(R.id.txt_three_min)
    private TextView threeMin;

    /**
     * A static handler holding only a WeakReference, so a queued message does not keep a destroyed
     * activity alive.
     */
    private MyHandler myhandler = new MyHandler(this);


    /**
     * Seconds sent to the service. The duration field holds the 1 to 3 index instead.
     */
    private static final int ONE_MIN = 60;
    private static final int TWO_MIN = 120;
    private static final int THREE_MIN = 180;

    @ViewInject(R.id.rl_one_min)
    private RelativeLayout oneMinLayout;

    @ViewInject(R.id.rl_two_min)
    private RelativeLayout twoMinLayout;

    @ViewInject(R.id.rl_three_min)
    private RelativeLayout threeMinLayout;

    /**如果用户修改3次，那么此时duration只去最后一次的时间间隔**/
    private int duration = 1;

    /**
     * The index is stored before the request is sent, so the handler returns whichever option was
     * tapped last. For example, tapping rl_two_min sets duration to 2 and sends 120.
     */
    @OnClick({ R.id.rl_one_min, R.id.rl_two_min, R.id.rl_three_min})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_one_min:
                duration = 1;
                modifyShootingTime(ONE_MIN);
                break;

            case R.id.rl_two_min:
                duration = 2;
                modifyShootingTime(TWO_MIN);
                break;

            case R.id.rl_three_min:
                duration = 3;
                modifyShootingTime(THREE_MIN);
                break;

            default:
                break;
        }
    }

    /**
     * This parameter shadows the field and carries seconds (60, 120 or 180), not the index.
     */
    private void modifyShootingTime(int duration) {
        ModifyRecordDurationParam param = new ModifyRecordDurationParam();
        param.setDuration(duration);
        Service.getInstance().modifyRecordDuration(param, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult result) {
                ModifyRecordDurationResult recordDurationResultult = (ModifyRecordDurationResult) result;
                // A result code of 0 counts as success. Any other code sends FAILED.
                if (recordDurationResultult.getResult() == 0) {
                    myhandler.sendEmptyMessage(SUCCESS);
                } else {
                    myhandler.sendEmptyMessage(FAILED);
                }
            }
        });
    }

    @Override
    public void init() {
        // The extra is read as a long and narrowed to int. When it is missing, the default of 0
        // triggers the error toast and finish().
        duration = (int) getIntent().getLongExtra("shootingTime", 0);
        if(duration == 0){
            showToast("参数错误");
            finish();
        }
        initTitleBar();
        loadDate(duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Makes visible only the marker whose index matches. Values other than 1, 2 or 3 show none.
     */
    private void loadDate(int duration){
        switch (duration) {
        case 1:
            oneMin.setVisibility(View.VISIBLE);
            break;
        case 2:
            twoMin.setVisibility(View.VISIBLE);
            break;
        case 3:
            threeMin.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.time_take_photo));
    }

    private static class MyHandler extends Handler {
        private final WeakReference<ModifyShootingTimeActivity> mainActivityReference;

        public MyHandler(ModifyShootingTimeActivity mainActivity) {
            this.mainActivityReference = new WeakReference<ModifyShootingTimeActivity>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null reference means the activity has already been collected, so the message is
            // dropped.
            final ModifyShootingTimeActivity curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {
                    case SUCCESS:
                        curActivity.showToast(App.getContext().getResources().getString(R.string.modify_success));
                        // Returns the index (1 to 3), not the seconds, under the same key that
                        // init reads.
                        curActivity.setResult(Activity.RESULT_OK,new Intent().putExtra("shootingTime", curActivity.duration));
                        curActivity.finish();
                        break;
                    case FAILED:
                        curActivity.showToast(App.getContext().getResources().getString(R.string.modify_failed));
                        break;
                }
            }
        }
    }
}
