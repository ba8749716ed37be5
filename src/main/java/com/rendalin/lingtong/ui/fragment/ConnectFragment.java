/*
 * Drives the screen for picking a terminal and starting a video connection to it. Service
 * callbacks for P2P login results and wake results become Handler messages on myHandler, whose
 * handleMessage runs the matching UI step only while the fragment and its activity are still
 * alive. A connect tap checks identity and authority, then branches on the selected terminal's
 * work state: wake it first (with a countdown progress dialog run by WakeUpProcess and
 * ProgressDialogCountTimer), connect directly, or only warn. The fields isTermWifiConnect and
 * connectWithOutP2P carry the chosen route from the tap into later login and offline callbacks.
 * onResume registers the connection callback and rebuilds the terminal list and status panel.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torneto.service.net.util.ConnectionEventProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.event.TermListChangeEvent;
import com.torneto.service.service.event.TermStateUpdateEvent;
import com.torneto.service.service.param.WakeTermParam;
import com.torneto.service.service.result.StartRtmpResult;
import com.torneto.service.service.result.WakeTermResult;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.ConnectCourseActivity;
import com.rendalin.lingtong.ui.activity.ConnectTermActivity;
import com.rendalin.lingtong.ui.activity.TermListActivity;
import com.rendalin.lingtong.ui.adapter.SpinnerAdapter;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ScreenUtils;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConnectFragment extends BaseFragment implements FragmentTransListener {

    /**
     * Message codes for myHandler; each what value maps to one UI step in handleMessage, so a new
     * code needs a case there or its message is silently ignored.
     */
    private static final int WAKE_UP_TERM_SUCCESS = 1000;
    private static final int WAKE_UP_TERM_FAILED = 1001;
    private static final int LOGIN_TERM_SUCCEED = 1002;
    private static final int LOGIN_TERM_FAILED = 1003;
    private static final int REFRESH_UI = 1004;
    private static final int GO_OFFLINE = 1005;
    private static final int REFRESH_TERM_LIST = 1006;
    private static final int LOGIN_TERM_REJECT = 1007;
    //初始唤醒超时时间
    private final static long wakeUpTimeout = 2 * 60 * 1000;
    //标题栏
    @ViewInject(R.id.main_top_menu_title)
    private TextView termName;

    /**
     * Row holding the remote connect button; hidden together with the divider line for POPULAR
     * terminals.
     */
    @ViewInject(R.id.remote_connect_layout)
    private LinearLayout remoteConnectLayout;

    //连接视频线路
    @ViewInject(R.id.wifi_connect)
    private TextView wifiConnect;
    //连接视频线路
    @ViewInject(R.id.network_connect)
    private TextView remoteConnect;

    //终端连接各种状况的hint
    @ViewInject(R.id.textview_error_hint)
    private TextView errorHintTextView;
    /**
     * Shown instead of the correct layout when the terminal is offline, has no video, or none is
     * selected; the two layouts are always toggled as a pair.
     */
    @ViewInject(R.id.connect_term_error_layout)
    private LinearLayout connectErrorLayout;
    @ViewInject(R.id.connect_term_correct_layout)
    private LinearLayout connectCorrectLayout;
    /**
     * Receives the span-styled hint built in refreshConnectErrorView, whose second part is a link
     * to the system Wi-Fi settings.
     */
    @ViewInject(R.id.connect_term_error_pop_view)
    private TextView conErrorPopTextView;

    @ViewInject(R.id.connect_line)
    private View line;

    private final String TAG = "ConnectFragment";
    /**
     * Request code for opening TermListActivity; the result isn't read in onActivityResult, and
     * the title and panel are rebuilt by onResume when the fragment comes back.
     */
    private final int TERM_LIST_RESULT = 100;
    /**
     * Created in a field initializer, so the Handler binds to the looper of the thread that
     * constructs the fragment; callbacks posted through it run there rather than on whatever
     * thread the Service calls back on.
     */
    private MyHandler myHandler = new MyHandler(this);
    private static class MyHandler extends Handler {
        /**
         * Weak reference so queued messages don't keep a destroyed fragment alive.
         */
        private final WeakReference<ConnectFragment> mainActivityReference;

        public MyHandler(ConnectFragment activity) {
            mainActivityReference = new WeakReference<ConnectFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ConnectFragment curActivity = mainActivityReference.get();
            // Drops the message if the fragment was collected, is detached (getActivity null), or
            // its activity is finishing, so no dialog or startActivity runs against a dead
            // activity.
            if (curActivity == null || curActivity.getActivity() == null
                    || curActivity.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case WAKE_UP_TERM_SUCCESS:
                    curActivity.wakeUpTermSuccess();
                    break;
                case WAKE_UP_TERM_FAILED:
                    curActivity.wakeUpTermFailed();
                    break;
                case LOGIN_TERM_SUCCEED:
                    curActivity.loginTermSuccess();
                    break;
                case LOGIN_TERM_FAILED:
                    curActivity.loginTermFailed();
                    break;
                case REFRESH_UI:
                    // Both calls run: refreshTermList reaches initTermList, which also calls
                    // refreshView again when the list isn't empty, so the panel is redrawn after
                    // the selection index has been corrected.
                    curActivity.refreshView();
                    curActivity.refreshTermList();
                    break;
                case GO_OFFLINE:
                    curActivity.termOffline();
                    break;
                case REFRESH_TERM_LIST:
                    curActivity.refreshTermList();
                    break;
                // Shows msg.obj as a toast; no constant names this code.
                case 10000:
                    curActivity.showToast(msg.obj);
                    break;
                case LOGIN_TERM_REJECT:
                    curActivity.loginTermReject();
                    break;
            }
        }
    }

    /**
     * Set on every connect tap before any check: true for the Wi-Fi button, false for the remote
     * one. Later login, offline and RTMP decisions read it, so it reflects the most recent tap,
     * not the current link.
     */
    private boolean isTermWifiConnect = false;
    private List<SpinnerAdapter.TermNameStatus> recorderList;
    private PopupWindow termNamePop;
    private WakeUpProcess processor;
    /**
     * Becomes true when a remote RTMP login was rejected and the fragment continued without P2P;
     * while true, GO_OFFLINE events for that route are ignored. A successful login sets it back to
     * false.
     */
    private boolean connectWithOutP2P = false;

    /**
     * Shared by the plain warning dialogs so that their buttons only close the dialog.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AlertTool.dismiss();

        }
    };

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_connect, container, false);
    }

    @Override
    public void init(View view) {

    }


    /**
     * Chooses which panel to show. Nothing happens unless the user identity is non-null and not
     * UNKNOWN. With a selected terminal whose work state is non-zero: no video gives the no-video
     * hint, otherwise the connectable panel. With state 0 or no selection: a known terminal
     * without video still gets the no-video hint; everything else, including no selection at all,
     * gets the error panel.
     */
    private void refreshView() {

        UserIdentity userIdentity = Service.getInstance().getUserIdentity();
        if (null != userIdentity && userIdentity != UserIdentity.UNKNOWN) {

            TermInfo selectTerm = Service.getInstance().getTermManager()
                    .getSelectedTerminal();
            // 工作状态 0 表示离线
            if (null != selectTerm && selectTerm.getWorkState() != 0) {
                Logger.verbose("selectTerm != null && selectTerm.getWorkState() != WorkState.OFF_LINE");
                if (null != selectTerm && !selectTerm.hasVideo()) {
                    refreshHasNoVideoView();
                } else {
                    refreshConnectCorrectView();
                }
            } else if (null != selectTerm && !selectTerm.hasVideo()) {
                Logger.verbose("null != selectTerm && !selectTerm.hasVideo");
                refreshHasNoVideoView();
            } else {
                Logger.verbose("null == selectTerm && !selectTerm.hasVideo");
                refreshConnectErrorView();
            }
        } else {
            Logger.verbose("userIdentity == null || userIdentity == UserIdentity.UNKNOWN");
        }
    }


    /**
     * 刷新可连接的View
     */
    private void refreshConnectCorrectView() {
        // The null check skips all work when the injected views aren't bound yet.
        if (null != connectCorrectLayout) {
            connectCorrectLayout.setVisibility(View.VISIBLE);
            connectErrorLayout.setVisibility(View.GONE);

            TermInfo termInfo = Service.getInstance().getTermManager()
                    .getSelectedTerminal();
            if (null == termInfo) {
                wifiConnect.setEnabled(false);
                remoteConnect.setEnabled(false);
            } else {
                // Exactly one of the two buttons is enabled: a Wi-Fi terminal enables only the
                // Wi-Fi button, any other enables only the remote one.
                boolean isWifiConnect = termInfo.isWifi();
                wifiConnect.setEnabled(isWifiConnect);
                remoteConnect.setEnabled(!isWifiConnect);

                // POPULAR terminals show no remote row and no divider; every other variety shows
                // both.
                boolean isPopularTerm = (termInfo.getTermVariety() == TermInfo.TermVariety.POPULAR) ? true : false;
                remoteConnectLayout.setVisibility(isPopularTerm ? View.GONE : View.VISIBLE);
                line.setVisibility(isPopularTerm ? View.GONE : View.VISIBLE);
            }
        }

    }

    /**
     * 刷新没有视频的View
     */
    private void refreshHasNoVideoView() {


        connectCorrectLayout.setVisibility(View.GONE);
        connectErrorLayout.setVisibility(View.VISIBLE);
        // Only the hint text changes here; the pop hint view keeps whatever text it had before.
        errorHintTextView.setText(getResources().getString(
                R.string.has_no_video_hint));
    }


    /**
     * 刷新连接错误页面
     */
    private void refreshConnectErrorView() {
        connectCorrectLayout.setVisibility(View.GONE);
        connectErrorLayout.setVisibility(View.VISIBLE);
        errorHintTextView.setText(getResources().getString(
                R.string.connect_off_hint_step_one));
        Service.getInstance().getTermManager().getSelectedTerminal();
        // Cleared before append below, otherwise each refresh would add another copy of the linked
        // text.
        conErrorPopTextView.setText("");

        String conErrorTextPartFirst = getResources().getString(R.string.connect_pop_hint_step_one);
        String conErrorTextPartSecond = getResources().getString(R.string.connect_pop_hint_step_two);
        String conErrorText = conErrorTextPartFirst + conErrorTextPartSecond;

        SpannableString content = new SpannableString(conErrorText);
        ForegroundColorSpan colorSpanstartPointIndo = new ForegroundColorSpan(
                getResources().getColor(R.color.blue_normal));
        // All three spans cover only the second part: for a first part of length 10 and a second
        // of length 6, the range is [10, 16), so the leading text stays plain and unclickable.
        content.setSpan(colorSpanstartPointIndo, conErrorTextPartFirst.length(), conErrorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        UnderlineSpan underlineSpanSelf = new UnderlineSpan();
        content.setSpan(underlineSpanSelf, conErrorTextPartFirst.length(), conErrorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the styled part opens the system Wi-Fi settings screen.
                startActivity(new Intent(
                        Settings.ACTION_WIFI_SETTINGS));
            }
        };
        content.setSpan(clickableSpan, conErrorTextPartFirst.length(), conErrorText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        conErrorPopTextView.append(content);
        //一定要加上这句话否则ClickableSpan点击事件不能生效
        conErrorPopTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the P2P connection callback is registered on resume; the term-list and term-state
     * registrations below are separate methods.
     */
    private void registerProcessor() {
        registerTermConnectProcessor();
    }

    /**
     * Public entry for callers on any thread; the refresh itself runs later on the handler's
     * thread.
     */
    public void termListChanged() {
        sendMessage(REFRESH_TERM_LIST, false);
    }

    private void refreshTermList() {
        initTermList();
    }

    /**
     * Registers a Service listener that turns each TermListChangeEvent into a REFRESH_UI message,
     * so the panel and list are redrawn on the handler's thread.
     */
    private void registerTermListChangedProcessor() {
        Service.getInstance().registerServiceEventProcessor(
                TermListChangeEvent.class,
                new ServiceEventProcessor() {
                    @Override
                    public void process(ServiceEvent serviceEvent) {
                        sendMessage(REFRESH_UI, false);
                    }

                    @Override
                    public Class<? extends ServiceEvent> expectedEventType() {
                        return TermListChangeEvent.class;
                    }
                });
    }

    /**
     * Same pattern as the list listener, for TermStateUpdateEvent; both end in the REFRESH_UI
     * path.
     */
    private void registerTermStatusChangedProcessor() {
        Service.getInstance().registerServiceEventProcessor(
                TermStateUpdateEvent.class,
                new ServiceEventProcessor() {
                    @Override
                    public void process(ServiceEvent serviceEvent) {
                        sendMessage(REFRESH_UI, false);
                    }

                    @Override
                    public Class<? extends ServiceEvent> expectedEventType() {
                        return TermStateUpdateEvent.class;
                    }
                });

    }

    /**
     * Public entry that queues a full panel and list refresh through the handler.
     */
    public void refreshTermState() {
        sendMessage(REFRESH_UI, false);
    }


    /**
     * Maps P2P connection events to handler messages. LOGIN_SUCCEED opens the terminal screen.
     * LOGIN_REJECT on the remote route to an RTMP live terminal switches to the non-P2P path; any
     * other rejection, and LOGIN_NO_RSP, show the failure dialog. GO_OFFLINE shows the offline
     * dialog, except on the remote RTMP route after a reject, where connectWithOutP2P suppresses
     * it.
     */
    private void registerTermConnectProcessor() {
        Service.getInstance().registerP2PConnectionEventProcessor(
                new ConnectionEventProcessor() {


                    @Override
                    public void processs(ConnectionEvent event) {
                        if (event == ConnectionEvent.LOGIN_SUCCEED) {
                            sendMessage(LOGIN_TERM_SUCCEED, null);
                        } else if (event == ConnectionEvent.LOGIN_REJECT) {
                            // Remote route to an RTMP live terminal: isTermWifiConnect false and
                            // the selected terminal non-null with isRtmpLiveTpye true. The same
                            // test appears below and in connectDevice.
                            if (!isTermWifiConnect && (Service
                                    .getInstance().getTermManager().getSelectedTerminal() != null
                                    && Service
                                    .getInstance().getTermManager().getSelectedTerminal().isRtmpLiveTpye())) {
                                Logger.verbose(TAG, "LOGIN_TERM_REJECT");
                                sendMessage(LOGIN_TERM_REJECT, null);
                            } else {
                                sendMessage(LOGIN_TERM_FAILED, null);
                            }
                        } else if (event == ConnectionEvent.LOGIN_NO_RSP) {
                            sendMessage(LOGIN_TERM_FAILED, null);
                        } else if (event == ConnectionEvent.GO_OFFLINE) {
                            //如果是rtmp连接的话可以忽略
                            if (!isTermWifiConnect && (Service
                                    .getInstance().getTermManager().getSelectedTerminal() != null
                                    && Service
                                    .getInstance().getTermManager().getSelectedTerminal().isRtmpLiveTpye())) {
                                if (!connectWithOutP2P) {
                                    sendMessage(GO_OFFLINE, null);
                                }
                            } else {
                                sendMessage(GO_OFFLINE, null);
                            }
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        registerProcessor();
        initTermList();
        refreshView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any wake countdown so its onFinish can't touch the dialog after the fragment is
        // gone, then passes null to the P2P connection registration.
        resetTimer();
        Service.getInstance().registerP2PConnectionEventProcessor(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @OnClick({R.id.connect_course, R.id.main_top_menu_text_operation, R.id.network_connect,
            R.id.wifi_connect, R.id.layout_top_menu_title})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_course:
                checkConnectCourse();
                break;

            case R.id.main_top_menu_text_operation:
                selectTerm();
                break;

            case R.id.network_connect:
                connectTerm(false);
                break;

            case R.id.wifi_connect:
                connectTerm(true);
                break;
            case R.id.layout_top_menu_title:
                setSelectedTerm();
                break;

            default:
                break;
        }
    }

    /**
     * Unknown users are sent to login first; otherwise the course connection screen opens.
     */
    private void checkConnectCourse() {
        if (checkIdentityIsUnknow()) {

            Intent intent = new Intent(getActivity(),
                    LoginActivity.class);
            startActivity(intent);

        } else {

            Intent intent = new Intent(getActivity(),
                    ConnectCourseActivity.class);
            startActivity(intent);

        }
    }

    //强制下线
    public void termOffline() {
        AlertTool.warn(getActivity().getApplicationContext(),
                getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.term_offline_hint),
                getResources().getString(R.string.ensure_hint),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),
                                MainViewActivity.class);
                        startActivity(intent);
                    }
                }, null, null);
    }

    //唤醒失败
    private void wakeUpTermFailed() {
        // pDialog comes from BaseFragment; it is dismissed only if present and showing, so a
        // failure arriving after the timer already closed it is harmless.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        // Stops the countdown so its later step messages and onFinish toast don't follow this
        // failure toast.
        resetTimer();
        showToast(getResources().getString(R.string.wake_up_term_failed));
    }

    //登录失败
    public void loginTermFailed() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        AlertTool.warn(getActivity(), getResources().getString(
                R.string.warning_hint),
                getResources().getString(R.string.connect_term_failed),
                getResources().getString(
                        R.string.ensure_hint),
                cancelListener, null, null);
    }

    //登录成功
    public void loginTermSuccess() {


        // A direct P2P login succeeded, so later GO_OFFLINE events are no longer suppressed.
        connectWithOutP2P = false;
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        Intent intent = new Intent(getActivity(),
                ConnectTermActivity.class);
        startActivity(intent);

    }

    //唤醒成功之后需要连接设备
    private void wakeUpTermSuccess() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        resetTimer();
        connectDevice();
    }

    /**
     * Continues without P2P: the flag mutes offline events on this route, and the extra tells
     * ConnectTermActivity not to use a P2P connection.
     */
    private void loginTermReject() {
        connectWithOutP2P = true;

        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        Intent intent = new Intent(getActivity(),
                ConnectTermActivity.class).putExtra("p2pconnect", false);
        startActivity(intent);

    }

    /**
     * Unknown users go to login; others open the terminal list for a result.
     */
    private void selectTerm() {

        if (checkIdentityIsUnknow()) {

            Intent intent = new Intent(getActivity(),
                    LoginActivity.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent(getActivity(),
                    TermListActivity.class);
            startActivityForResult(intent, TERM_LIST_RESULT);
        }

    }


    /**
     * 刷新终端列表
     */
    private void initTermList() {

        if (null != getActivity()) {
            // Copied so later changes to the Service list don't alter this loop.
            List<TermInfo> list = new ArrayList<TermInfo>(Service
                    .getInstance().getTermList());

            recorderList = new ArrayList<SpinnerAdapter.TermNameStatus>();
            SpinnerAdapter spinnerAdapter = new SpinnerAdapter();
            for (TermInfo content : list) {
                // TermNameStatus is an inner class of SpinnerAdapter, so an adapter instance is
                // needed just to create entries.
                SpinnerAdapter.TermNameStatus termNameStatus = spinnerAdapter.new TermNameStatus();
                termNameStatus.setName(content.getMc_type3() + "-" + content.getMc_module() + "-" + content.getSerial());
                termNameStatus.setState(content.getWorkState());
                recorderList.add(termNameStatus);
            }
            //设备列表为空
            if (recorderList.size() == 0) {

                termName.setText(getResources().getString(
                        R.string.no_term));

            }
            //设备列表不为空
            else {
                if (recorderList.get(0) != null) {
                    if (Service.getInstance().getTermManager().getSelectedTerminal() == null) {
                        termName.setText(recorderList.get(0).getName());
                        Service.getInstance().selectTerminal(0);
                    } else if (-1 == Service
                            .getInstance().getTermManager().getSelectedTermIndex()) {
                        termName.setText(recorderList.get(0).getName());
                        Service.getInstance().selectTerminal(0);
                    } else if (Service
                            .getInstance().getTermManager().getSelectedTermIndex() >= recorderList.size()) {
                        termName.setText(recorderList.get(0).getName());
                        Service.getInstance().selectTerminal(0);
                    } else {
                        termName
                                .setText(recorderList.get(
                                        Service
                                                .getInstance()
                                                .getTermManager()
                                                .getSelectedTermIndex())
                                .getName());
                    }

                }
                refreshView();
            }

        }

    }


    /**
     * Opens a drop-down of terminals under the title. The popup lists recorderList from the last
     * initTermList, while the guard checks the Service list; a tapped position is passed straight
     * to selectTerminal, so both lists are assumed to share the same order.
     */
    private void setSelectedTerm() {
        if (Service.getInstance().getTermList().size() != 0) {
            ListView listview = new ListView(getActivity());

            SpinnerAdapter adapter = new SpinnerAdapter(recorderList, getActivity());
            listview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            listview.setBackgroundResource(R.color.main_background);

            listview.setSelector(R.drawable.selector_custom_view);
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Selection goes to the Service first so that refreshView below reads the new
                    // terminal.
                    Service.getInstance().selectTerminal(position);
                    if (recorderList.get(position) != null) {
                        termName.setText(recorderList.get(position).getName());
                    }
                    termNamePop.dismiss();
                    refreshView();
                }
            });


            termNamePop = makePopupWindow(getActivity(), listview);
            termNamePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            // Anchored at the top of the window, 65 dp down, converted to pixels.
            termNamePop.showAtLocation(termName, Gravity.TOP, 0, (int) dp2px(65));
        }
    }

    /**
     * Builds a popup of three fifths of the screen width (a 1080 px wide screen gives 648 px) and
     * content height. Focusable lets the list take key input; outside touches are not passed
     * through.
     */
    private PopupWindow makePopupWindow(Context mContext, ListView listView) {
        PopupWindow popup = new PopupWindow(mContext);
        // 设置popup中的布局
        LinearLayout linearLayout = new LinearLayout(getActivity());

        linearLayout.addView(listView);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        popup.setContentView(linearLayout);
        popup.setWidth(ScreenUtils.getScreenWidth(getActivity()) * 3 / 5);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // 设置popup可获取焦点
        popup.setTouchable(true);
        // 设置popup可触摸
        popup.setOutsideTouchable(false);
        // 设置非popup区域不可触摸
        return popup;
    }


    // ======================= 连接视频线路 ===================================

    private void connectTerm(boolean isSelectWifi) {
        // Stored before the identity check, so even a tap that goes to login updates the route
        // flag.
        isTermWifiConnect = isSelectWifi;
        // Two authority checks run in order: canConnectTerm here, then canConnectTerminal in
        // doConnectTerm; either can stop the connect with its error message.
        if (checkIdentityIsUnknow()) {

            Intent intent = new Intent(getActivity(),
                    LoginActivity.class);
            startActivity(intent);
        } else {
            ExecutableAuthority exeAuthority = AuthorityManager.getInstance()
                    .canConnectTerm();
            if (null != exeAuthority && exeAuthority.isExecutable()) {
                doConnectTerm();
            } else {
                ToastUtils.showToast(exeAuthority.getErrorMessage());
            }
        }

    }

    //在登录成功后操作是否允许
    private void doConnectTerm() {
        // Dispatches on the selected terminal's work state: 1 asks to confirm, then wakes; 2 and 3
        // connect at once; 4 only warns; 5 wakes without asking; 6 asks to confirm, then connects;
        // any other value warns with the number appended. With no selected terminal nothing
        // happens.
        ExecutableAuthority authority = AuthorityManager.getInstance()
                .canConnectTerminal();
        if (!authority.isExecutable()) {
            showToast(authority.getErrorMessage());
        } else {
            TermInfo curTerm = Service.getInstance().getTermManager()
                    .getSelectedTerminal();
            if (null != curTerm) {
                // 按终端工作状态处理
                switch (curTerm.getWorkState()) {
                    case 1:
                        wakeUpTerm(curTerm);
                        break;
                    case 2:
                    case 3:
                        connectDevice();
                        break;
                    case 4:
                        sleepDevice();
                        break;
                    case 5:
                        startUpDevice(curTerm);
                        break;
                    case 6:
                        connectCruiseDevice();
                        break;
                    default:
                        defaultWorkStateErrorWarning(curTerm.getWorkState());
                        break;
                }
            }
        }

    }

    /**
     * The raw work state number is appended to the warning text, e.g. state 9 ends the message
     * with 9.
     */
    private void defaultWorkStateErrorWarning(int workState) {
        AlertTool.warn(getActivity().getApplicationContext(),
                getResources().getString(R.string.warning_hint), getResources()
                        .getString(R.string.workstate_error_warning) + workState,
                getResources()
                        .getString(
                                R.string.ensure_hint),
                cancelListener, null, null);
    }

    /**
     * Only informs the user; no connection or wake request is made for this state.
     */
    private void sleepDevice() {
        AlertTool.warn(getActivity().getApplicationContext(),
                getResources().getString(R.string.warning_hint), getResources()
                        .getString(R.string.going_to_sleep),
                getResources()
                        .getString(
                                R.string.ensure_hint),
                cancelListener, null, null);
    }

    /**
     * 开机
     */

    private void startUpDevice(TermInfo sleepTerm) {
        // Constructing WakeUpProcess opens the progress dialog and starts the countdown, so both
        // are running before the wake request goes out. The same timeout value is used for the
        // request and the timer.
        processor = new WakeUpProcess(sleepTerm);

        WakeTermParam param = new WakeTermParam();
        param.setTimeout(wakeUpTimeout);
        param.setTermName(sleepTerm.getUserName());
        Service.getInstance().wakeTerm(param, processor);

    }

    /**
     * 开机巡航
     */
    private void connectCruiseDevice() {
        // Connects only if the user confirms; the cancel button just closes the dialog.
        AlertTool.warn(getActivity().getApplicationContext(),
                getResources().getString(R.string.warning_hint), getResources()
                        .getString(R.string.term_cruise_hint),
                getResources().getString(R.string.ensure_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connectDevice();
                    }
                },

                getResources().getString(R.string.cancel), cancelListener);
    }

    /**
     * Asks before waking; on confirm it runs the same sequence as startUpDevice, replacing any
     * earlier processor.
     */
    public void wakeUpTerm(final TermInfo sleepTerm) {
        AlertTool.warn(getActivity().getApplicationContext(),
                getResources().getString(R.string.warning_hint), getResources()
                        .getString(R.string.wake_up_term_hint),
                getResources().getString(R.string.ensure_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processor = new WakeUpProcess(sleepTerm);
                        WakeTermParam param = new WakeTermParam();
                        param.setTimeout(wakeUpTimeout);
                        param.setTermName(sleepTerm.getUserName());
                        Service.getInstance().wakeTerm(param, processor);
                    }
                },
                getResources().getString(R.string.cancel), cancelListener);
    }

    /**
     * On the remote RTMP route, an RTMP start request goes out first, then the progress dialog
     * opens and the P2P login starts in any case. The login outcome arrives through the callback
     * from registerTermConnectProcessor.
     */
    private void connectDevice() {
        if (!isTermWifiConnect && (Service
                .getInstance().getTermManager().getSelectedTerminal() != null
                && Service
                .getInstance().getTermManager().getSelectedTerminal().isRtmpLiveTpye())) {
            getRtmpUrl();
        }
        //连接设备
        initProgressDialog(getResources().getString(R.string.connect_term_hint), getActivity());
        Service.getInstance().loginToTerminalSyncState();
    }


    /**
     * 唤醒超时倒计时
     */
    class ProgressDialogCountTimer extends CountDownTimer {

        /**
         * Whole seconds of the countdown; this field shadows the outer millisecond constant of the
         * same name.
         */
        private long wakeUpTimeout;

        public ProgressDialogCountTimer(long millisInFuture,
                                        long countDownInterval) {
            super(millisInFuture, countDownInterval);
            wakeUpTimeout = millisInFuture / 1000;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer seconds remaining. With the 120000 ms timeout, the dialog text changes to
            // step two at 115 s left, step three at 95 s and step four at 80 s, i.e. about 5, 25
            // and 40 s after the start.
            long second = millisUntilFinished / 1000;
            if (second == wakeUpTimeout - 5) {
                pDialog.setMessage(getResources().getString(
                        R.string.wake_up_step_two));
            } else if (second == wakeUpTimeout - 25) {
                pDialog.setMessage(getResources().getString(
                        R.string.wake_up_step_three));
            } else if (second == wakeUpTimeout - 40) {
                pDialog.setMessage(getResources().getString(
                        R.string.wake_up_step_four));
            }
        }

        @Override
        public void onFinish() {
            // Time ran out: marking the processor cancelled makes a late wake result be ignored in
            // process.
            ToastUtils.showToast(getResources().getString(
                    R.string.wake_up_failed));
            processor.setCancelled(true);
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Idempotent: cancels and clears the shared timer only when one is running, so calling it from
     * several exit paths is fine.
     */
    public void resetTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 唤醒设备回调
     */
    class WakeUpProcess implements ServiceResultProcessor,
            DialogInterface.OnCancelListener {

        /**
         * Set by a dialog cancel or by the timer running out; once true, process drops the wake
         * result.
         */
        private boolean cancelled = false;
        private TermInfo termInfo = null;

        /**
         * Side effects on construction: opens the countdown progress dialog with step one text,
         * makes this object its cancel listener, and starts a new timer that ticks every second.
         */
        public WakeUpProcess(TermInfo termInfo) {
            this.termInfo = termInfo;
            String msg = getResources().getString(R.string.wake_up_step_one);

            initCountTimeProgressDialog(msg, getActivity(), false);
            setProgressDialogCancelListener(this);
            timer = new ProgressDialogCountTimer(wakeUpTimeout, 1000);
            timer.start();
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void process(ServiceResult result) {
            // The selected terminal is re-read here, not kept from construction; with none
            // selected the result is dropped.
            this.termInfo = Service.getInstance().getTermManager()
                    .getSelectedTerminal();
            if (isCancelled() || termInfo == null) {
                return;
            }

            Message msg = myHandler.obtainMessage();
            // The result is cast to WakeTermResult without a type check.
            WakeTermResult r = (WakeTermResult) result;

            // 0 与 2 均视为唤醒成功
            if (r.getResult() == 0
                    || r.getResult() == 2) {
                msg.what = WAKE_UP_TERM_SUCCESS;
                msg.obj = termInfo;
            } else {
                msg.what = WAKE_UP_TERM_FAILED;

            }
            // Sent through the handler so the dialog and login work run on the handler's thread
            // instead of the callback's.
            msg.sendToTarget();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            setCancelled(true);
            resetTimer();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Only one countdown exists at a time; each new WakeUpProcess overwrites this field.
     */
    private ProgressDialogCountTimer timer;


    @Override
    public void transferEvent(FragmentTransEvent event) {

    }

    /**
     * Only exactly UNKNOWN counts as unknown; a null identity returns false here, whereas
     * refreshView treats null and UNKNOWN alike.
     */
    private boolean checkIdentityIsUnknow() {

        UserIdentity userIdentity = Service.getInstance().getUserIdentity();
        return userIdentity == UserIdentity.UNKNOWN;

    }

    /**
     * Posts to myHandler so the step runs on its thread and is skipped there if the fragment is
     * gone.
     */
    private void sendMessage(int what, Object object) {
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        msg.sendToTarget();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Redraws the title and panel whenever the fragment becomes visible in its pager or
            // container.
            refreshSelectedTerm();
        }
    }

    private void refreshSelectedTerm() {


        if (null != Service.getInstance().getTermManager().getSelectedTerminal()) {

            TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
            // Same name format as initTermList builds for its entries.
            termName.setText(termInfo.getMc_type3() + "-" + termInfo.getMc_module() + "-" + termInfo.getSerial());

        }

        refreshView();
    }

    /**
     * Asks the Service to start RTMP for the selected terminal's user name; runs only when a
     * terminal and its user name exist. The callback only logs the URL, and only for a result of 0
     * with a URL that isn't blank after trimming.
     */
    private void getRtmpUrl() {
        if (Service
                .getInstance().getTermManager().getSelectedTerminal() != null
                && Service
                .getInstance().getTermManager().getSelectedTerminal().getUserName() != null) {
            Service.getInstance().startRtmp(Service
                    .getInstance().getTermManager().getSelectedTerminal().getUserName(), new ServiceResultProcessor() {

                @Override
                public void process(ServiceResult serviceResult) {
                    if (serviceResult != null && serviceResult instanceof StartRtmpResult) {
                        StartRtmpResult startRtmpResult = ((StartRtmpResult) serviceResult);
                        if (startRtmpResult
                                .getResult() == 0) {
                            if (startRtmpResult.getRtmpUrl() != null
                                    && !startRtmpResult.getRtmpUrl().trim()
                                    .isEmpty()) {
                                String rtmpUrl = startRtmpResult
                                        .getRtmpUrl();
                                Logger.verbose("rtmpUrl :" + rtmpUrl);
                            }
                        }
                    }
                }

            });
        }

    }

}
