/*
 * Shows a list of sleep-time choices built from two resource arrays: display strings and byte
 * values that line up by index. The current value comes from the "sleepTime" byte extra (default
 * 3) and marks each matching row as checked. Tapping a row sends its byte to
 * Service.modifySleepTime. The callback posts the service's result code as msg.what and the chosen
 * byte as msg.obj. On code 0 the value is returned to the caller as a String extra and the screen
 * closes; any other code only shows a failure toast.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifySleepTimeParam;
import com.torneto.service.service.result.ModifySleepTimeResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.adapter.TermSleepTimeAdapter;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_modify_sleep_time)
public class ModifySleepTimeActivity extends TitleViewActivity {

    /**
     * Parallel to sleepTimeList: entry i holds the label and checked state for the value at index
     * i there.
     */
    private List<SleepTimeInfo> sleepTimeHintList;
    private List<Byte> sleepTimeList;

    @ViewInject(R.id.listview_sleep_time)
    private ListView sleepTimeListView;

    private TermSleepTimeAdapter mAdapter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the service result code itself, so 0 is success and every other code,
            // including negative ones, falls to default.
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(getResources().getString(R.string.modify_success));
                    // msg.obj is a boxed Byte, so the caller gets decimal text such as "5" rather
                    // than a byte extra.
                    setResult(RESULT_OK,new Intent().putExtra("sleepTime", msg.obj.toString()));
                    finish();
                    break;

                default:
                    ToastUtils.showToast(getResources().getString(R.string.modify_failed));
                    break;
            }
        }
    };

    private class MyItemClickListener implements AdapterView.OnItemClickListener {

        private List<Byte> timeList;

        public MyItemClickListener(List<Byte> timeList) {
            this.timeList = timeList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up by row id cast to int, so it picks the right value only when the adapter's
            // getItemId returns the row's index.
            Byte curTime = timeList.get((int) id);
            modifySleepTime(curTime);
        }
    }

    private void modifySleepTime(byte time) {
        // Copied into a final local so the anonymous callback below can capture it.
        final byte sleepTime = time;

        ModifySleepTimeParam param = new ModifySleepTimeParam();
        param.setTimeBeforeSleep(sleepTime);

        Service service = Service.getInstance();
        service
                .modifySleepTime(param,
                        new ServiceResultProcessor() {
                            @Override
                            public void process(ServiceResult result) {
                                ModifySleepTimeResult sleepTimeResult = (ModifySleepTimeResult) result;
                                Message msg = handler.obtainMessage();
                                msg.what = sleepTimeResult.getResult();
                                // Autoboxed to Byte. The handler turns it back into text with
                                // toString().
                                msg.obj = sleepTime;
                                msg.sendToTarget();
                            }
                        });
    }

    @Override
    public void init() {
        initTitleBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        sleepTimeHintList = new ArrayList<SleepTimeInfo>();
        TypedArray tempArray = getResources().obtainTypedArray(R.array.term_sleep_time_hint_array);

        // A missing extra falls back to 3, which checks the row whose value is 3, if there is one.
        byte curTime = getIntent().getByteExtra("sleepTime", (byte) 3);

        int dataSize = tempArray.length();
        for (int i = 0; i < dataSize; i++) {
            SleepTimeInfo curInfo = new SleepTimeInfo();
            curInfo.setSleepTime(tempArray.getString(i));
            sleepTimeHintList.add(curInfo);
        }
        // Recycled before the variable is reused for the second array. TypedArrays must be
        // released after use.
        tempArray.recycle();

        sleepTimeList = new ArrayList<Byte>();

        tempArray = getResources().obtainTypedArray(R.array.term_sleep_time_array);
        dataSize = tempArray.length();

        for (int i = 0; i < dataSize; i++) {
            // A non-integer entry reads as 3. The cast to byte keeps only the low 8 bits, so 300
            // would become 44.
            int curData = tempArray.getInteger(i, 3);
            sleepTimeList.add((byte) curData);

            // The byte is widened to int for the comparison. Every row with an equal value is
            // checked, and the hint array must be at least as long as the value array or get(i)
            // throws.
            if (curData == curTime) {
                sleepTimeHintList.get(i).setChecked(true);
            }
        }
        tempArray.recycle();

        mAdapter = new TermSleepTimeAdapter(getApplicationContext(), sleepTimeHintList);
        sleepTimeListView.setAdapter(mAdapter);
        sleepTimeListView.setOnItemClickListener(new MyItemClickListener(sleepTimeList));

    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.setting_sleep_time));
    }

    /**
     * Row model for the adapter: display text plus a checked flag, which starts false.
     */
    public static class SleepTimeInfo {
        private String sleepTime;
        private boolean isChecked = false;

        public String getSleepTime() {
            return sleepTime;
        }

        public void setSleepTime(String sleepTime) {
            this.sleepTime = sleepTime;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }

}
