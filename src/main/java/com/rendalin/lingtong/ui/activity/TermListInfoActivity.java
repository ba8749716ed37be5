/*
 * Shows the user's terminals in a list, with a hint in its place when there are none, and turns
 * each item action into a recharge, flow-settings, bind or unbind flow. Bind and unbind each ask
 * for confirmation in a dialog, then call the service's bind with type 0 or 1. The result callback
 * maps the numeric result to a message code and posts it to a Handler, which shows the matching
 * toast. Between onResume and onPause, three service event processors post REFRESH_ADAPTER, and
 * the handler then rebuilds the adapter from the service's current terminal list. onPause removes
 * those processors, so no refresh is posted while the screen is paused.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.event.FlowUpdateEvent;
import com.torneto.service.service.event.TermListChangeEvent;
import com.torneto.service.service.event.TermStateUpdateEvent;
import com.torneto.service.service.param.BindTermParam;
import com.torneto.service.service.result.BindTermResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.ItemClickEvent;
import com.rendalin.lingtong.ui.adapter.ItemClickListener;
import com.rendalin.lingtong.ui.adapter.TermListInfoAdapter;
import com.rendalin.lingtong.ui.util.AlertTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_term_list_info)
public class TermListInfoActivity extends TitleViewActivity {
    @ViewInject(R.id.main_listview)
    private ListView termListView;

    @ViewInject(R.id.no_term_hint)
    private TextView noTermHint;

    /**
     * Built during construction with the no-argument Handler constructor, so it runs messages on
     * the thread that creates the activity. Service callbacks post here instead of touching views
     * directly.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Message codes switched on by MyHandler.handleMessage. They must stay distinct from each
     * other: unbind results use 1000 to 1003, the list refresh uses 1004, and bind results use
     * 1005 to 1009.
     */
    private static final int UNBIND_TERMINAL_SUCCESS = 1000,
            UNBIND_TERMINAL_FAILED_NOT_SAME_GROUP = 1001,
            UNBIND_TERMINAL_FAILED = 1002,
            UNBIND_TERMINAL_ERROR = 1003,
            REFRESH_ADAPTER = 1004,
            BIND_TERMINAL_SUCCESS = 1005,
            BIND_TERMINAL_FAILED_NOT_EXIST = 1006,
            BIND_TERMINAL_FAILED_YOU = 1007,
            BIND_TERMINAL_FAILED_OTHER = 1008,
            BIND_TERMINAL_FAILED_NOT_SAME_GROUP = 1009;

    /**
     * Replaced by a new adapter on every resume and every REFRESH_ADAPTER message rather than
     * being updated in place.
     */
    private TermListInfoAdapter termAdapter;

    /**
     * Sets up only the title bar; the list itself is built in onResume, so it is rebuilt each time
     * the screen comes back into view.
     */
    @Override
    public void init() {
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Service.getInstance().deRegisterServiceEventProcessor(FlowUpdateEvent.class);
        Service.getInstance().deRegisterServiceEventProcessor(TermStateUpdateEvent.class);
        Service.getInstance().deRegisterServiceEventProcessor(TermListChangeEvent.class);
    }

    @Override
    protected void onResume() {
        // Builds the list before registering the processors, so the screen shows current data
        // before any event-driven refresh can arrive.
        super.onResume();
        initAdapter();
        registerTermStateUpdateProcessor();
        registerTermListChangedProcessor();
        registerFlowUpdateProcessor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initAdapter() {
        // Copies the service's list into a new ArrayList, so the adapter works on a snapshot taken
        // now; later changes reach the screen only through another initAdapter call.
        List<TermInfo> dataList = new ArrayList<>(Service.getInstance().getTermList());
        termAdapter = new TermListInfoAdapter(getApplicationContext(), dataList);
        termAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(final int position) {
            }

            @Override
            public void clickEvent(ItemClickEvent onItemClickEvent) {
                checkClickEvent(onItemClickEvent);
            }
        });
        termListView.setAdapter(termAdapter);
        // The two visibility lines are mutually exclusive: an empty list from getTermManager()
        // hides the ListView and shows noTermHint, and any non-empty list does the reverse.
        termListView.setVisibility(Service.getInstance().getTermManager().getTermList().size() == 0 ? View.GONE : View.VISIBLE);
        noTermHint.setVisibility(Service.getInstance().getTermManager().getTermList().size() != 0 ? View.GONE : View.VISIBLE);
    }

    private void checkClickEvent(ItemClickEvent onItemClickEvent) {
        // A null event is ignored, so the adapter can send one without effect.
        if (null != onItemClickEvent) {
            switch (onItemClickEvent.getItemClickEventType()) {
                case RECHAREG:
                    TermInfo termInfo = onItemClickEvent.getTermInfo();
                    Intent intent = new Intent(this, RechargeActivity.class);
                    // The recharge screen receives the terminal's user name under the "userName"
                    // extra.
                    intent.putExtra("userName", termInfo.getUserName());
                    startActivity(intent);
                    break;
                case DETAIL:
                    // Flow settings open only when getAssiginSIMType returns true for this user
                    // name; otherwise a toast shows the flow_sim_is_invalid text. The user name is
                    // passed under the "termName" extra.
                    if (Service.getInstance().getFlowManager().getAssiginSIMType(onItemClickEvent.getTermInfo().getUserName())) {
                        Intent flowIntent = new Intent(this, SettingByFlowActivity.class);
                        flowIntent.putExtra("termName", onItemClickEvent.getTermInfo().getUserName());
                        startActivity(flowIntent);
                    } else {
                        showToast(getResources().getString(R.string.flow_sim_is_invalid));
                    }
                    break;
                case BIND:
                    bindTerm(onItemClickEvent.getTermInfo());
                    break;
                case UNBIND:
                    unBindTerm(onItemClickEvent.getTermInfo());
                    break;
                default:
                    break;
            }
        }
    }


    private void bindTerm(final TermInfo tmpTermInfo) {
        // The network check comes first: with no connection the user gets a toast and no dialog,
        // and a null terminal is skipped silently.
        if (!isConnect()) {
            showToast(getResources().getString(R.string.check_the_network_connection));
        } else if (null != tmpTermInfo) {
            final TermInfo termInfo = tmpTermInfo;
            // The dialog text joins bind_term_one, the terminal's display name and
            // unbind_term_two. The confirming button is labelled with the bound string.
            AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.bind_term_one) + termInfo.getTermName() + getResources().getString(R.string.unbind_term_two),
                    getResources().getString(R.string.bound), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BindTermParam req = new BindTermParam();
                            // The request identifies the terminal by its user name, not its
                            // display name. Type 0 asks for a bind, and unBindTerm sends 1 for the
                            // same call.
                            req.setTermName(termInfo.getUserName());
                            req.setType((byte) 0);
                            Service.getInstance().bind(req, new ServiceResultProcessor() {
                                @Override
                                public void process(ServiceResult serviceResult) {
                                    BindTermResult result = (BindTermResult) serviceResult;
                                    Message msg = myHandler.obtainMessage();
                                    // Result 20 maps to success, 21 to nonexistent, 22 to not in
                                    // the same group, 30 to already bound by this user and 31 to
                                    // bound by someone else.
                                    switch (result.getResult()) {
                                        case 20:
                                            msg.what = BIND_TERMINAL_SUCCESS;
                                            break;
                                        case 21:
                                            msg.what = BIND_TERMINAL_FAILED_NOT_EXIST;
                                            break;
                                        case 22:
                                            msg.what = BIND_TERMINAL_FAILED_NOT_SAME_GROUP;
                                            break;
                                        case 30:
                                            msg.what = BIND_TERMINAL_FAILED_YOU;
                                            break;
                                        case 31:
                                            msg.what = BIND_TERMINAL_FAILED_OTHER;
                                    }
                                    msg.sendToTarget();
                                }
                            });
                        }
                    }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog through AlertTool; no request is sent.
                            AlertTool.dismiss();
                        }
                    });
        }
    }

    private void unBindTerm(final TermInfo tmpTermInfo) {
        // Same guards as bindTerm: no network shows a toast, and a null terminal does nothing.
        if (!isConnect()) {
            showToast(getResources().getString(R.string.check_the_network_connection));
        } else if (null != tmpTermInfo) {
            final TermInfo termInfo = tmpTermInfo;
            AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.unbind_term_one) + termInfo.getTermName() + getResources().getString(R.string.unbind_term_two),
                    getResources().getString(R.string.unbind), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BindTermParam req = new BindTermParam();
                            req.setTermName(termInfo.getUserName());
                            // Type 1 asks the same bind call to unbind.
                            req.setType((byte) 1);
                            Service.getInstance().bind(req, new ServiceResultProcessor() {
                                @Override
                                public void process(ServiceResult serviceResult) {
                                    BindTermResult result = (BindTermResult) serviceResult;
                                    Message msg = myHandler.obtainMessage();
                                    // Unlike the bind mapping, every result gets a code. For
                                    // example, 20 maps to success, 22 to permission denied and 40
                                    // to failed, while a result of 21 falls to
                                    // UNBIND_TERMINAL_ERROR.
                                    switch (result.getResult()) {
                                        case 20:
                                            msg.what = UNBIND_TERMINAL_SUCCESS;
                                            break;
                                        case 22:
                                            msg.what = UNBIND_TERMINAL_FAILED_NOT_SAME_GROUP;
                                            break;
                                        case 40:
                                            msg.what = UNBIND_TERMINAL_FAILED;
                                            break;
                                        default:
                                            msg.what = UNBIND_TERMINAL_ERROR;
                                            break;
                                    }
                                    msg.sendToTarget();
                                }
                            });
                        }
                    }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertTool.dismiss();
                        }
                    });
        }
    }

    private void initView() {
        initTitleView();
        initLeftBackView(null);
        setLeftClosedView(true);
        setCenterViewContent(getResources().getString(R.string.term_list));
    }

    /**
     * xUtils routes clicks on both buttons to this one method, and it branches on the view id.
     */
    @OnClick(value = {R.id.bind_term, R.id.wifi_setting})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_term:
                bindNewTerm();
                break;
            case R.id.wifi_setting:
                wifiSetting();
                break;
            default:
                break;
        }
    }

    private void wifiSetting() {
        // Opens the system Wi-Fi settings screen. When the user comes back, onResume rebuilds the
        // list.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    private void bindNewTerm() {
        // Binding by scan happens in a separate screen. Returning from it triggers onResume, which
        // reloads the terminal list.
        Intent intent = new Intent(this, BoundByScanActivity.class);
        startActivity(intent);
    }

    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity reachable. Once the activity is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TermListInfoActivity> mainActivityReference;

        public MyHandler(TermListInfoActivity activity) {
            mainActivityReference = new WeakReference<TermListInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TermListInfoActivity curActivity = mainActivityReference.get();
            if (null != curActivity) {
                switch (msg.what) {
                    case UNBIND_TERMINAL_SUCCESS:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_already_unbind_from_other_hint));
                        break;
                    case UNBIND_TERMINAL_FAILED_NOT_SAME_GROUP:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_permission_denied_hint));
                        break;
                    case UNBIND_TERMINAL_FAILED:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_unbind_failed_hint));
                        break;
                    case UNBIND_TERMINAL_ERROR:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_unbind_error_hint));
                        break;
                    case REFRESH_ADAPTER:
                        // A refresh builds a brand-new adapter from the service's list instead of
                        // notifying the existing one.
                        curActivity.initAdapter();
                        break;
                    case BIND_TERMINAL_SUCCESS:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_bind_success_hint));
                        break;
                    case BIND_TERMINAL_FAILED_NOT_EXIST:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_inexistence_hint));
                        break;
                    case BIND_TERMINAL_FAILED_YOU:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_already_bind_from_you_hint));
                        break;
                    case BIND_TERMINAL_FAILED_OTHER:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_already_bind_from_other_hint));
                        break;
                    case BIND_TERMINAL_FAILED_NOT_SAME_GROUP:
                        curActivity.showToast(curActivity.getResources().getString(R.string.term_permission_denied_hint));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void registerTermStateUpdateProcessor() {
        Service.getInstance().registerServiceEventProcessor(TermStateUpdateEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                // Unlike the flow and list-change processors, this one checks the event's type
                // before posting a refresh.
                if (event instanceof TermStateUpdateEvent) {
                    sendMessage(REFRESH_ADAPTER, null);
                }
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermStateUpdateEvent.class;
            }
        });
    }

    private void registerFlowUpdateProcessor() {
        Service.getInstance().registerServiceEventProcessor(FlowUpdateEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                // Every flow update posts a full list rebuild, whatever the event carries.
                sendMessage(REFRESH_ADAPTER, null);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return FlowUpdateEvent.class;
            }
        });
    }

    private void registerTermListChangedProcessor() {
        Service.getInstance().registerServiceEventProcessor(TermListChangeEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                // A change in the terminal list posts the same rebuild, so added or removed
                // terminals appear and the empty hint is re-evaluated.
                sendMessage(REFRESH_ADAPTER, null);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermListChangeEvent.class;
            }
        });
    }

    private void sendMessage(int what, Object obj) {
        // obtainMessage takes a Message from the shared pool already targeted at myHandler, so
        // sendToTarget needs no handler argument. Every caller here passes a null obj.
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

}
