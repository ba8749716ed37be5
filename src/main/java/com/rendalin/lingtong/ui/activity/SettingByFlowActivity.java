/*
 * Shows one terminal's data usage: a progress wheel of used against assigned flow, the used and
 * total sizes, and a list of flow details. The selected terminal is held as an index, curPosition,
 * into the flow manager's name and UID lists and the service's terminal list. checkFlowInfo loads
 * the detail list into flowInfoList and posts a message, so refreshFlowInfo redraws through the
 * handler. The initial load, the terminal picker and flow update events all take that path. The
 * update processor is registered in init and removed in onDestroy, and the title bar's right
 * button opens recharge for the selected terminal.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.event.FlowUpdateEvent;
import com.torneto.service.service.flow.FlowDetail;
import com.torneto.service.service.flow.FlowInfo;
import com.torneto.service.service.flow.FlowManager;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.FlowListAdapter;
import com.rendalin.lingtong.ui.adapter.SpinnerAdapter;
import com.rendalin.lingtong.ui.util.ScreenUtils;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.view.ProgressWheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_setting_by_flow)
public class SettingByFlowActivity extends TitleViewActivity {
    private Context context;
    @ViewInject(R.id.progress_bar_two)
    private ProgressWheelView pwTwo;
    int width = 0, height = 0;

    boolean wheelRunning;
    /**
     * wheelPercent is an angle from 0 to 360, not a percentage; wheelCur and wheelTotal are the
     * used and assigned flow in KB for the selected terminal.
     */
    int wheelProgress = 0, wheelCur = 0, wheelTotal = 0, wheelPercent = 0;

    public static final int REFRESH_FLOW_INFO = 1000;
    /**
     * Built while the activity is constructed on the main thread, so refresh messages are handled
     * there.
     */
    private final MyHandler myHandler = new MyHandler(this);
    public static class MyHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep a destroyed activity alive; messages that
         * arrive after it is collected are dropped.
         */
        private final WeakReference<SettingByFlowActivity> mFragment;

        public MyHandler(SettingByFlowActivity fragment) {
            mFragment = new WeakReference<SettingByFlowActivity>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingByFlowActivity fragment = mFragment.get();
            if (fragment != null) {
                switch (msg.what) {
                    case REFRESH_FLOW_INFO:
                        // Reads flowInfoList when the message is handled, so the list most
                        // recently loaded by checkFlowInfo is shown, even if several messages were
                        // queued.
                        fragment.refreshFlowInfo(fragment.flowInfoList);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private int curPosition = 0;//选中位置
    private List<FlowInfo> flowInfoList;//流量详情数据源
    private PopupWindow termNamePop;//终端名称

    @ViewInject(R.id.list_flow_info)
    private ListView flowInfoListView;
    private FlowListAdapter flowListAdapter;
    @ViewInject(R.id.tv_flow_used)
    private TextView usedFlow;//已用流量
    @ViewInject(R.id.tv_flow_total)
    private TextView totalFlow;//分配流量
    @ViewInject(R.id.spinner_term)
    private TextView termName;//流量使用终端
    @ViewInject(R.id.ly_flow)
    private RelativeLayout flowLayout;//终端
    @ViewInject(R.id.ll_flow_content)
    private LinearLayout flowContent;

    @Override
    public void init() {
        context = this.getApplicationContext();
        initTileBar();
        initAdapter();
        registerFlowUpdateProcessor();
    }

    private void initAdapter() {
        String name = getIntent().getStringExtra("termName");
        // Without a "termName" extra the first terminal is shown; otherwise its index is looked up
        // by name.
        if (TextUtils.isEmpty(name)) {
            curPosition = 0;
        } else {
            curPosition = Service.getInstance().getFlowManager().getTermPosition(name);
        }
        // Names and UIDs are read at the same index, so the two lists must stay in matching order.
        termName.setText(Service.getInstance().getFlowManager().getTermNames().get(curPosition));
        // This empty list only seeds the adapter; checkFlowInfo replaces the field with the detail
        // list, and refreshFlowInfo passes it to setData.
        flowInfoList = new ArrayList<FlowInfo>();
        flowListAdapter = new FlowListAdapter(context, flowInfoList);
        flowInfoListView.setAdapter(flowListAdapter);

        checkFlowInfo(Service.getInstance().getFlowManager().getTermUIDs().get(curPosition));
    }

    private void refreshFlowInfo(List<FlowInfo> flowInfos) {
        // Totals come from the flow manager for the current terminal, not from the list passed in,
        // which only feeds the detail list.
        wheelTotal = 0;
        wheelCur = 0;

        FlowManager flowManager = Service.getInstance().getFlowManager();
        String termUID = flowManager.getTermUIDs().get(curPosition);

        String wheelHint = "";
        wheelTotal = flowManager.getAssiginTotalFlow(termUID);
        wheelCur = flowManager.getAssiginUsedFlow(termUID);

        // Usage at or above the total fills the wheel, except when the total is zero, which shows
        // 0% and avoids dividing by zero.
        if (wheelCur >= wheelTotal) {
            if(wheelTotal == 0) {
                wheelPercent = 0;
                wheelHint = "0%";
            } else {
                wheelPercent = 360;
                wheelHint = "100%";
            }
        } else {
            // Widened to long before multiplying so large KB counts don't overflow int; e.g. 300
            // used of 1200 gives 90 degrees and "25%", with both values truncated.
            wheelPercent = (int) ((long) wheelCur * 360 / wheelTotal);
            wheelHint = (long) wheelCur * 100 / wheelTotal + "%";
        }

        pwTwo.setProgress(wheelPercent);
        pwTwo.setText(wheelHint);
        usedFlow.setText(StringUtil.getMKBSizeFromKB(wheelCur));
        totalFlow.setText(StringUtil.getMKBSizeFromKB(wheelTotal));

        flowListAdapter.setData(flowInfos);
    }


    /**
     * 获取流量列表相关信息
     * @param termUID
     */
    private void checkFlowInfo(String termUID) {
        FlowDetail flowDetail =  Service.getInstance().getFlowManager().getFlowDetail(termUID);
        // Replaces the field with the manager's list, then defers the redraw to the handler, so it
        // runs on the main thread whichever thread called this.
        flowInfoList = flowDetail.getFlowInfoList();
        myHandler.sendEmptyMessage(REFRESH_FLOW_INFO);
    }

    /**
     * 初始化标题栏
     */
    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.flow_manager));
        initRightView(getResources().getString(R.string.recharge));
        setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes the service's terminal list with the same position as the flow manager
                // lists; the user name extra is added only when it is present and non-empty.
                TermInfo info = Service.getInstance().getTermList().get(curPosition);
                Intent intent = new Intent(SettingByFlowActivity.this, RechargeActivity.class);
                if(info != null && !TextUtils.isEmpty(info.getUserName())) {
                    intent.putExtra("userName", info.getUserName());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 注册流量更新事件processor
     */
    private void registerFlowUpdateProcessor() {
        ServiceEventProcessor flowUpdateProcessor = new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent ev) {
                List<String> termUIDList = Service.getInstance().getFlowManager().getTermUIDs();
                // The bounds check skips the refresh when the terminal list has shrunk below the
                // selected index.
                if(curPosition < termUIDList.size()){
                    checkFlowInfo(termUIDList.get(curPosition));
                }
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return FlowUpdateEvent.class;
            }
        };
        Service.getInstance().registerServiceEventProcessor(FlowUpdateEvent.class, flowUpdateProcessor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the processor by event type, after the superclass teardown.
        Service.getInstance().deRegisterServiceEventProcessor(FlowUpdateEvent.class);
    }

    /**
     * Widget 点击事件
     *
     * @param view
     */
    @OnClick({R.id.spinner_term})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.spinner_term:
                setSelectedTerm();
                break;
        }
    }

    /**
     * 设置使用流量的终端
     */
    private void setSelectedTerm() {
        // With no terminals there is nothing to choose, so no popup opens.
        if(Service.getInstance().getTermList().size() == 0) {
            return;
        }

        ListView listview = new ListView(this);

        SpinnerAdapter adapter = new SpinnerAdapter(this, Service.getInstance().getFlowManager().getTermNames());
        listview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listview.setBackgroundResource(R.color.main_background);
        listview.setSelector(R.drawable.selector_custom_view);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection index comes from the adapter's item id, while the name and UID are
                // read by list position.
                curPosition = (int) id;
                termName.setText(Service.getInstance().getFlowManager().getTermNames().get(position));
                checkFlowInfo(Service.getInstance().getFlowManager().getTermUIDs().get(position));
                // The popup is closed here after each pick; its dismiss listener does nothing.
                termNamePop.dismiss();
            }
        });

        termNamePop = makePopupWindow(listview);
        termNamePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        termNamePop.showAsDropDown(termName);
    }

    /**
     * 下拉菜单详细说明
     * @param listview
     * @return
     */
    private PopupWindow makePopupWindow(ListView listview) {
        PopupWindow window = new PopupWindow(context);
        LinearLayout contentView = new LinearLayout(context);
        contentView.addView(listview);
        contentView.setOrientation(LinearLayout.VERTICAL);
        window.setContentView(contentView);
        // Half the screen width via a right shift, e.g. 1080 px gives 540 px; the height follows
        // the list content.
        window.setWidth(ScreenUtils.getScreenWidth(context) >> 1);
        window.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable and touchable so the list rows inside can take taps.
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(false);
        return window;
    }

    /**
     * Steps the wheel one unit every 10 ms until wheelProgress passes wheelPercent or reaches 361,
     * so 90 degrees takes about 0.9 s; wheelRunning is true while it loops, and each sleep blocks
     * whichever thread runs it.
     */
    final Runnable progressWheelRunnable = new Runnable() {
        public void run() {
            wheelRunning = true;

            while (wheelProgress < 361) {
                pwTwo.incrementProgress();
                wheelProgress++;
                if (wheelProgress > wheelPercent) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            wheelRunning = false;
        }
    };

}
