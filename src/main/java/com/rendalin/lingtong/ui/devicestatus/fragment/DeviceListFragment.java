/*
 * Shows the terminals from the shared Service as a pull-to-refresh list, narrowed by a saved list
 * of filter choices and a saved keyword, both read from APPSPManager. initListView rebuilds
 * dataList, the list the adapter displays, either from the full term list or through one of the
 * two filtrateDevices overloads. Those overloads sort the saved choices into rail, status and type
 * groups on userSreach, then run file over each terminal. Taps, adapter callbacks and term-list
 * change events become messages on ViewHandler, which reruns initListView, shows toasts or starts
 * other screens. setVisible shows the empty layout whenever the rebuilt list has no rows.
 */
package com.rendalin.lingtong.ui.devicestatus.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.event.TermListChangeEvent;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.BoundByScanActivity;
import com.rendalin.lingtong.ui.activity.DeviceBaseInfoActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.DeviceListAdapter;
import com.rendalin.lingtong.ui.devicestatus.entity.UserSreach;
import com.rendalin.lingtong.ui.devicestatus.ui.AddDeviceActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends BaseFragment {

    /**
     * Message codes read by ViewHandler from msg.what. BIND_DEVICE carries the car id as msg.obj;
     * BIND_DEVICE_SUCCESS also rebuilds the list after its toast.
     */
    private final int REFRESH_LIST = 1001;
    private final int JUMP_TO_LIVE = 1002;
    private final int BIND_DEVICE = 1003;
    private final int BIND_DEVICE_SUCCESS = 1004;
    private final int BIND_DEVICE_ERROR = 1005;
    private JumpToLiveOnClickListener jumpToLiveOnClickListener;
    @ViewInject(R.id.listview_device_list)
    private ListView deviceList;
    @ViewInject(R.id.swipe_container)
    private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.layout_empty)
    private LinearLayout emptyLayout;
    @ViewInject(R.id.edittext_search_content)
    private EditText searchContent;
    @ViewInject(R.id.tv_add_device)
    private TextView tv_add_device;

    /**
     * The one list the adapter shows. Every rebuild clears and refills this same object in place,
     * so the adapter keeps seeing it.
     */
    private List<TermInfo> dataList = new ArrayList<TermInfo>();
    /**
     * Scratch list for filter passes. Matches collect here, are copied through screenListTemp into
     * dataList, and both scratch lists are cleared before each filter method returns.
     */
    private List<TermInfo> dataListTemp = new ArrayList<TermInfo>();
    private List<TermInfo> screenListTemp = new ArrayList<TermInfo>();
    /**
     * Current rail, status and type selections. getRail, getStaues and getType rewrite them, and
     * file reads them.
     */
    private UserSreach userSreach = new UserSreach();
    private DeviceListAdapter adapter;
    /**
     * Created in init. termListChanged drops refresh requests made before that, while sendMessage
     * and the adapter callbacks need it to exist.
     */
    private ViewHandler viewHandler;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parentView) {
        // Inflated without attaching, so the caller decides where the view goes.
        return inflater.inflate(R.layout.fragment_device_list, parentView, false);
    }

    @Override
    public void init(View view) {
        // Kept across repeated init calls, so the adapter (which is handed this handler) and any
        // queued messages keep the same target.
        if (viewHandler == null) {
            viewHandler = new ViewHandler(this);
        }
        initSwipeLayout();
        initListView();
        // For exactly this user type string the add-device entry is hidden. REFRESH_LIST applies
        // the same rule again after each rebuild.
        if ("business_Members ".equals(APPSPManager.getUser_type())) {
            tv_add_device.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        // Stops the refresh spinner first, because this method is also the pull-to-refresh handler
        // and nothing else ends the refresh.
        swipeLayout.setRefreshing(false);

        // Cleared before anything else, so a rebuild never shows stale rows.
        dataList.clear();
        // The adapter and its listeners are wired only on the first call. Later calls reuse them
        // and only refill dataList.
        if (adapter == null) {
            adapter = new DeviceListAdapter((BaseActivity) getActivity(), dataList, viewHandler);
            deviceList.setAdapter(adapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A row tap marks that terminal as selected in the term manager, then opens
                    // its detail screen with its car id. The position indexes dataList, which is
                    // the same list the adapter's rows come from.
                    Service.getInstance().getTermManager().setSelectedTerminal(dataList.get(position));
                    getActivity().startActivity(new Intent(getActivity(), DeviceBaseInfoActivity.class).putExtra("car_id", dataList.get(position).getCar_id()));
                }
            });
            adapter.setLiveButtonOnClickListener(new DeviceListAdapter.LiveButtonOnClickListener() {
                @Override
                public void onClickListener() {
                    // Live-button taps are posted rather than handled here, so the listener set
                    // through setJumpToLiveOnClickListener runs from ViewHandler.
                    viewHandler.sendEmptyMessage(JUMP_TO_LIVE);
                }

                @Override
                public void bindDevice(String car_id) {
                    // Binding goes through BIND_DEVICE, so the scan screen is started from the
                    // handler with this car id.
                    sendMessage(BIND_DEVICE, car_id);
                }
            });
        }
        // Chooses the source. A non-empty saved choice list wins, and filtrateDevices(List) then
        // also applies any saved keyword. Otherwise a keyword alone goes through
        // filtrateDevices(String). With neither, the full term list is shown.
        if (APPSPManager.getUserSearch() != null && APPSPManager.getUserSearch().size() > 0) {
            getRail(APPSPManager.getUserSearch());
            getStaues(APPSPManager.getUserSearch());
            getType(APPSPManager.getUserSearch());
            filtrateDevices(APPSPManager.getUserSearch());
        } else if (!TextUtils.isEmpty(APPSPManager.getUser_KeySearch())) {
            filtrateDevices(APPSPManager.getUser_KeySearch());
        } else {
            dataList.addAll(Service.getInstance().getTermList());
        }

        // After a quit, the list is emptied once and the flag is reset, so the next rebuild fills
        // normally.
        if (Service.getInstance().getUserIdentityManager().isQuit()) {
            Service.getInstance().getUserIdentityManager().setQuit(false);
            dataList.clear();
        }

        // Visibility is updated before the adapter is notified, so the empty layout matches the
        // new contents.
        setVisible();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initSwipeLayout() {
        //刷新监听。
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh reruns the whole rebuild, applying the saved filters again to
                // a fresh copy of the term list.
                initListView();
            }
        });
        swipeLayout.setColorScheme(R.color.refresh_color_1, R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
    }

    public DeviceListAdapter getAdapter() {
        return adapter;
    }

    private void registerTermListChangedProcessor() {
        // Once registered, each TermListChangeEvent posts REFRESH_LIST instead of touching views
        // from the event's own thread.
        Service.getInstance().registerServiceEventProcessor(TermListChangeEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent serviceEvent) {
                viewHandler.sendEmptyMessage(REFRESH_LIST);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return TermListChangeEvent.class;
            }
        });
    }

    public void termListChanged() {
        // Calls made before init created the handler are ignored. Otherwise the rebuild runs later
        // on the handler.
        if (viewHandler != null) {
            viewHandler.sendEmptyMessage(REFRESH_LIST);
            Logger.verbose("REFRESH_LIST");
        }
    }

    public void cleanList() {
        // Empties the shown rows without touching the Service's term list, so the next rebuild
        // restores them. setVisible is not called here, so the empty layout is not switched in.
        if (dataList != null && getAdapter() != null) {
            dataList.clear();
            getAdapter().notifyDataSetChanged();
        }
    }

    private void sendMessage(int event_type, Object o) {
        // obtainMessage takes a pooled message already targeted at viewHandler, so sendToTarget
        // queues it there.
        Message msg = viewHandler.obtainMessage();
        msg.what = event_type;
        msg.obj = o;
        msg.sendToTarget();
    }

    /**
     * Keyword-first filtering. It starts from a fresh copy of the term list and keeps terminals
     * whose serial, user name or module contains the key, ignoring case. Any saved choice list
     * then narrows the result further through file. It does nothing until the adapter exists.
     */
    public void filtrateDevices(String key) {
        if (adapter != null) {
            dataList.clear();
            dataList.addAll(Service.getInstance().getTermList());
            // Example: key "AB" keeps a terminal with serial "xab12", even when its user name and
            // module do not match.
            if (key != null && !key.isEmpty()) {
                dataListTemp.clear();
                for (TermInfo termInfo : dataList) {
                    if (termInfo != null) {
                        if (termInfo.getSerial().toLowerCase().contains(key.toLowerCase()) || termInfo.getUserName().toLowerCase().contains(key.toLowerCase()) || termInfo.getModule().toLowerCase().contains(key.toLowerCase())) {
                            dataListTemp.add(termInfo);
                        }
                    }
                }
                dataList.clear();
                // screenListTemp is empty here because each filter pass clears it at the end, so
                // dataList becomes exactly the keyword matches.
                screenListTemp.addAll(dataListTemp);
                dataList.addAll(screenListTemp);
                // The three group builders must run before file, because file decides only from
                // userSreach. tempList is passed to file but is not what it checks.
                if (APPSPManager.getUserSearch().size() > 0) {
                    List<String> tempList = APPSPManager.getUserSearch();
                    getRail(tempList);
                    getStaues(tempList);
                    getType(tempList);
                    if (tempList != null && tempList.size() > 0) {
                        Logger.verbose(tempList.toString());
                        dataListTemp.clear();
                        for (TermInfo termInfo : dataList) {
                            if (termInfo != null) {
                                file(termInfo, tempList);
                            }
                        }

                    }
                    // dataList now holds only terminals that match both the keyword and the choice
                    // groups.
                    dataList.clear();
                    screenListTemp.clear();
                    screenListTemp.addAll(dataListTemp);
                    dataList.addAll(screenListTemp);
                }
                dataListTemp.clear();
                screenListTemp.clear();
                adapter.notifyDataSetChanged();
                setVisible();
            } else {
                // With an empty key, only the saved choice list narrows the full list. With no
                // choices either, the full list stays.
                if (APPSPManager.getUserSearch().size() > 0) {
                    List<String> tempList = APPSPManager.getUserSearch();
                    getRail(tempList);
                    getStaues(tempList);
                    getType(tempList);
                    if (tempList != null && tempList.size() > 0) {
                        Logger.verbose(tempList.toString());
                        dataListTemp.clear();
                        for (TermInfo termInfo : dataList) {
                            if (termInfo != null) {
                                file(termInfo, tempList);
                            }
                        }
                    }
                    dataList.clear();
                    screenListTemp.clear();
                    screenListTemp.addAll(dataListTemp);
                    dataList.addAll(screenListTemp);
                }
                dataListTemp.clear();
                screenListTemp.clear();
                adapter.notifyDataSetChanged();
                setVisible();
            }

        }
    }

    /**
     * Collects which of the two rail labels appear in tempList into the rail group on userSreach.
     * An empty group means rail is not checked, except in the last branch of file. Returns whether
     * any rail label was chosen.
     */
    private boolean getRail(List<String> tempList) {
        List<String> nulllist = new ArrayList<>();
        if (tempList.contains(getActivity().getResources().getString(R.string.exist_rail))) {
            nulllist.add(getActivity().getResources().getString(R.string.exist_rail));

        }
        if (tempList.contains(getActivity().getResources().getString(R.string.noexist_rail))) {
            nulllist.add(getActivity().getResources().getString(R.string.noexist_rail));
        }
        if (nulllist.size() > 0) {
            userSreach.setRail(nulllist);
            return true;
        } else {
            userSreach.setRail(nulllist);
            return false;
        }
    }

    /**
     * Same as getRail, but for the two machine-state labels, stored as the status group on
     * userSreach.
     */
    private boolean getStaues(List<String> tempList) {
        List<String> nulllist = new ArrayList<>();
        if (tempList.contains(getActivity().getResources().getString(R.string.cutoff))) {
            nulllist.add(getActivity().getResources().getString(R.string.cutoff));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.working))) {
            nulllist.add(getActivity().getResources().getString(R.string.working));
        }
        if (nulllist.size() > 0) {
            userSreach.setStatus(nulllist);
            return true;
        } else {
            userSreach.setStatus(nulllist);
            return false;
        }
    }

    /**
     * Builds the type group on userSreach from the eleven type labels checked below. Any other
     * label in tempList is ignored here.
     */
    private boolean getType(List<String> tempList) {
        List<String> nulllist = new ArrayList<>();
        if (tempList.contains(getActivity().getResources().getString(R.string.yaluji))) {
            nulllist.add(getActivity().getResources().getString(R.string.yaluji));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.wajueji))) {
            nulllist.add(getActivity().getResources().getString(R.string.wajueji));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.tuituji))) {
            nulllist.add(getActivity().getResources().getString(R.string.tuituji));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.jiaobanyunshuche))) {
            nulllist.add(getActivity().getResources().getString(R.string.jiaobanyunshuche));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.xuanwazuan))) {
            nulllist.add(getActivity().getResources().getString(R.string.xuanwazuan));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.bengche))) {
            nulllist.add(getActivity().getResources().getString(R.string.bengche));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.zhuangzaiji))) {
            nulllist.add(getActivity().getResources().getString(R.string.zhuangzaiji));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.qizhongji))) {
            nulllist.add(getActivity().getResources().getString(R.string.qizhongji));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.liqingtanpuji))) {
            nulllist.add(getActivity().getResources().getString(R.string.liqingtanpuji));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.feigongluzixieche))) {
            nulllist.add(getActivity().getResources().getString(R.string.feigongluzixieche));
        }
        if (tempList.contains(getActivity().getResources().getString(R.string.chuanbo))) {
            nulllist.add(getActivity().getResources().getString(R.string.chuanbo));
        }
        if (tempList.size() > 0) {
            userSreach.setList(nulllist);
            return true;
        } else {
            userSreach.setList(nulllist);
            return false;
        }
    }

    /**
     * Adds termInfo to dataListTemp when it passes every non-empty group. Its mc_type1 must be in
     * the type group, its machine state in the status group, and its rail id must suit a chosen
     * rail label. When both the type and status groups are empty, only the rail checks run, so
     * nothing is added unless a rail label was chosen.
     */
    private void file(TermInfo termInfo, List<String> tempList) {
        if (userSreach.getList().size() > 0) {
            if (userSreach.getStatus().size() > 0) {
                if (userSreach.getRail().size() > 0) {
                    if (userSreach.getList().contains(termInfo.getMc_type1()) && userSreach.getStatus().contains(termInfo.getMachine_state())) {
                        // A rail id counts as present when it is neither empty nor the text
                        // "null". The two rail checks exclude each other, so choosing both labels
                        // adds each terminal once, not twice.
                        if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.exist_rail)) && !TextUtils.isEmpty(termInfo.getRail_id()) && !"null".equals(termInfo.getRail_id())) {
                            dataListTemp.add(termInfo);
                        }
                        if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.noexist_rail)) && (TextUtils.isEmpty(termInfo.getRail_id()) || "null".equals(termInfo.getRail_id()))) {
                            dataListTemp.add(termInfo);
                        }
                    }
                } else {
                    if (userSreach.getList().contains(termInfo.getMc_type1()) && userSreach.getStatus().contains(termInfo.getMachine_state())) {
                        dataListTemp.add(termInfo);
                    }
                }
            } else {
                // A type is chosen but no status. A matching type passes directly when no rail
                // label is chosen.
                if (userSreach.getList().contains(termInfo.getMc_type1())) {
                    if (userSreach.getRail().size() > 0) {
                        if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.exist_rail)) && !TextUtils.isEmpty(termInfo.getRail_id()) && !"null".equals(termInfo.getRail_id())) {
                            dataListTemp.add(termInfo);
                        }
                        if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.noexist_rail)) && (TextUtils.isEmpty(termInfo.getRail_id()) || "null".equals(termInfo.getRail_id()))) {
                            dataListTemp.add(termInfo);
                        }
                    } else {
                        dataListTemp.add(termInfo);
                    }
                }
            }
        } else {
            // No type group. Status and rail alone decide.
            if (userSreach.getStatus().size() > 0) {
                if (userSreach.getRail().size() > 0) {
                    if (userSreach.getStatus().contains(termInfo.getMachine_state())) {
                        if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.exist_rail)) && !TextUtils.isEmpty(termInfo.getRail_id()) && !"null".equals(termInfo.getRail_id())) {
                            dataListTemp.add(termInfo);
                        }
                        if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.noexist_rail)) && (TextUtils.isEmpty(termInfo.getRail_id()) || "null".equals(termInfo.getRail_id()))) {
                            dataListTemp.add(termInfo);
                        }
                    }
                } else {
                    if (userSreach.getStatus().contains(termInfo.getMachine_state())) {
                        dataListTemp.add(termInfo);
                    }
                }
            } else {
                // Only rail remains. If the rail group is also empty, for example when tempList
                // holds only labels none of the builders recognise, no terminal is added and the
                // list ends empty.
                if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.exist_rail)) && !TextUtils.isEmpty(termInfo.getRail_id()) && !"null".equals(termInfo.getRail_id())) {
                    dataListTemp.add(termInfo);
                }
                if (userSreach.getRail().contains(getActivity().getResources().getString(R.string.noexist_rail)) && (TextUtils.isEmpty(termInfo.getRail_id()) || "null".equals(termInfo.getRail_id()))) {
                    dataListTemp.add(termInfo);
                }
            }
        }
    }

    /**
     * Choice-first filtering, the mirror of filtrateDevices(String). The groups are rebuilt from
     * tempList and each terminal goes through file. Any saved keyword then narrows the result with
     * the same case-insensitive match on serial, user name and module.
     */
    public void filtrateDevices(List<String> tempList) {
        if (adapter != null) {
            dataList.clear();
            dataList.addAll(Service.getInstance().getTermList());
            if (tempList != null && tempList.size() > 0) {
                getRail(tempList);
                getStaues(tempList);
                getType(tempList);
                dataListTemp.clear();
                for (TermInfo termInfo : dataList) {
                    if (termInfo != null) {
                        file(termInfo, tempList);
                    }
                }
                // screenListTemp starts empty here, so dataList becomes exactly the terminals file
                // accepted.
                dataList.clear();

                screenListTemp.addAll(dataListTemp);
                dataList.addAll(screenListTemp);
                // Keyword step after the choices. Example: the choices keep three terminals, and
                // key "ab" keeps only those among them whose serial, user name or module contains
                // "ab".
                if (!TextUtils.isEmpty(APPSPManager.getUser_KeySearch())) {
                    String key = APPSPManager.getUser_KeySearch();
                    if (key != null && !key.isEmpty()) {
                        Logger.verbose(key);
                        dataListTemp.clear();
                        for (TermInfo termInfo : dataList) {
                            if (termInfo != null) {
                                if (termInfo.getSerial().toLowerCase().contains(key.toLowerCase()) || termInfo.getUserName().toLowerCase().contains(key.toLowerCase()) || termInfo.getModule().toLowerCase().contains(key.toLowerCase())) {
                                    dataListTemp.add(termInfo);
                                }
                            }
                        }

                    }
                    dataList.clear();
                    screenListTemp.clear();
                    screenListTemp.addAll(dataListTemp);
                    dataList.addAll(screenListTemp);
                }
                dataListTemp.clear();
                screenListTemp.clear();
                adapter.notifyDataSetChanged();
                setVisible();
            } else {
                // No choices. Only the saved keyword, if there is one, narrows the full list.
                if (!TextUtils.isEmpty(APPSPManager.getUser_KeySearch())) {
                    String key = APPSPManager.getUser_KeySearch();
                    if (key != null && !key.isEmpty()) {
                        Logger.verbose(key);
                        dataListTemp.clear();
                        for (TermInfo termInfo : dataList) {
                            if (termInfo != null) {
                                if (termInfo.getSerial().toLowerCase().contains(key.toLowerCase()) || termInfo.getUserName().toLowerCase().contains(key.toLowerCase()) || termInfo.getModule().toLowerCase().contains(key.toLowerCase())) {
                                    dataListTemp.add(termInfo);
                                }
                            }
                        }

                    }
                    dataList.clear();
                    screenListTemp.clear();
                    screenListTemp.addAll(dataListTemp);
                    dataList.addAll(screenListTemp);
                }
                dataListTemp.clear();
                screenListTemp.clear();
                adapter.notifyDataSetChanged();
                setVisible();
            }

        }
    }

    /**
     * Hides the whole swipe layout when dataList is empty, so pull-to-refresh cannot be reached
     * until another rebuild fills the list.
     */
    private void setVisible() {
        if (dataList != null && dataList.size() > 0) {
            swipeLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            swipeLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * ViewHandler reads this listener on JUMP_TO_LIVE. With none set, the message does nothing.
     */
    public void setJumpToLiveOnClickListener(JumpToLiveOnClickListener jumpToLiveOnClickListener) {
        this.jumpToLiveOnClickListener = jumpToLiveOnClickListener;
    }

    public interface JumpToLiveOnClickListener {
        void onClickListener();
    }

    /**
     * Handler that holds the fragment through a weak reference. Each message is dropped once the
     * fragment is gone or its activity is missing or finishing.
     */
    class ViewHandler extends Handler {

        private final WeakReference<DeviceListFragment> mainActivityReference;

        public ViewHandler(DeviceListFragment activity) {
            mainActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceListFragment curActivity = mainActivityReference.get();
            // This guard covers every case below, so toasts and screen starts never run against a
            // missing or finishing activity.
            if (curActivity != null && curActivity.getActivity() != null && !curActivity.getActivity().isFinishing()) {
                switch (msg.what) {
                    case BIND_DEVICE_SUCCESS:
                        // A successful bind shows a toast and then rebuilds, so the new binding
                        // appears in the list.
                        curActivity.showToast(getActivity().getResources().getString(R.string.bind_success));
                        if (getActivity() != null) {
                            initListView();
                        }
                        break;
                    case BIND_DEVICE_ERROR:
                        curActivity.showToast(getActivity().getResources().getString(R.string.bind_error));
                        break;
                    case JUMP_TO_LIVE:
                        if (jumpToLiveOnClickListener != null) {
                            jumpToLiveOnClickListener.onClickListener();
                        }
                        break;
                    case BIND_DEVICE:
                        // msg.obj is the car id that sendMessage attached from the adapter's
                        // bindDevice callback.
                        startActivity(new Intent(getActivity(), BoundByScanActivity.class).putExtra("car_id", msg.obj.toString()));
                        break;
                    case REFRESH_LIST:
                        if (getActivity() != null) {
                            // Same rebuild as a pull-to-refresh, then the add-device visibility
                            // rule from init is applied again.
                            initListView();
                            if ("business_Members ".equals(APPSPManager.getUser_type())) {
                                tv_add_device.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1043:
                        curActivity.showToast(getActivity().getResources().getString(R.string.unbind_success));
                        break;
                    case 1044:
                        curActivity.showToast(getActivity().getResources().getString(R.string.unbind_error));
                        break;
                    case 1045:
                        curActivity.showToast(getActivity().getResources().getString(R.string.delect_success));
                        break;
                    case 1046:
                        curActivity.showToast(getActivity().getResources().getString(R.string.delect_error));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @OnClick({R.id.tv_add_device})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_device:
                Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                startActivity(intent);
                break;
        }
    }

}
