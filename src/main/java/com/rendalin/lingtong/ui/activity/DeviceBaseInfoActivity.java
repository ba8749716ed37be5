/*
 * Shows one device's details in four tabs, switched by a radio group, with a title-bar popup menu
 * to share the device, cancel a share, delete it or unbind it. The selected terminal is read from
 * the service's term manager each time it is needed, not kept in a field. The car id comes from
 * the launching intent, or else from that terminal. Service callbacks post messages to
 * ViewHandler, which shows toasts, passes an unbind event to the visible tab through
 * transListener, or closes the screen after a delete. Intro overlays for two tabs appear on resume
 * and are chained by their next-step buttons.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.result.ShareDeviceHttpResult;
import com.torneto.service.service.result.UnBindTermHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.fragment.DeviceBaseInfoFragment;
import com.rendalin.lingtong.ui.fragment.DeviceElectronicMonthlyFragment;
import com.rendalin.lingtong.ui.fragment.DeviceTroubleLogFragment;
import com.rendalin.lingtong.ui.fragment.DeviceWorkingConditionFragment;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.view.TitleBarView;

@ContentView(R.layout.activity_device_base_info)
public class DeviceBaseInfoActivity extends TitleViewActivity {

    /**
     * Created in initView. Every service callback reaches the UI through it, so it must exist
     * before any popup action can start a request.
     */
    private ViewHandler viewHandler;

    @ViewInject(R.id.title_view)
    private TitleBarView titleBarView;

    @ViewInject(R.id.radiogroup_title)
    private RadioGroup titleRadioGroup;

    @ViewInject(R.id.framelayout_fragment)
    private FrameLayout fragmentFrameLayout;

    /**
     * The fragment now on screen. It receives the unbind event. It starts as the working-condition
     * fragment to match the first transaction in initRadioGroup.
     */
    private FragmentTransListener transListener;

    private DeviceBaseInfoFragment deviceBaseInfoFragment;
    private DeviceWorkingConditionFragment deviceWorkingConditionFragment;
    private DeviceTroubleLogFragment deviceTroubleLogFragment;
    private DeviceElectronicMonthlyFragment deviceElectronicMonthlyFragment;

    private GetDeviceInfoData data;

    /**
     * Message codes for ViewHandler. They must differ from each other and from 10000, the code
     * that sendMessage uses for a toast with text.
     */
    private final int UNBIND_TERMINAL_SUCCESS = 1001;
    private final int DEVELTE_TERMINAL_SUCCESS = 1002;
    private final int UNBIND_TERMINAL_FAILED = 1003;
    private final int UNBIND_TERMINAL_ERROR = 1004;
    private final int REFRESH_BASE_INFO = 1005;

    @ViewInject(R.id.layout_introduce_device_base_info)
    private LinearLayout introduceDeviceBaseInfoLayout;
    @ViewInject(R.id.layout_introduce_work_condition)
    private LinearLayout introduceWorkConditionLayout;
    @ViewInject(R.id.layout_introduce_monthly_electronic)
    private LinearLayout introduceMonthlyElectronicLayout;

    private View popMenu;
    PopHolder popHolder;
    private PopupWindow popupWindow;

    /**
     * Set from the "car_id" intent extra when present. If it is still empty, delete and
     * cancel-share fill it from the selected terminal and keep that value for later calls.
     */
    private String car_id;

    /**
     * Order matters: the handler is built before anything can send to it, and the fragments exist
     * before the radio listener refers to them.
     */
    @Override
    public void init() {
        super.init();
        initTitleBar();
        initView();
        initRadioGroup();
        initIntent();
    }

    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
            TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
            // The title is type, module and serial joined by dashes, e.g. "X1", "M2" and "0042"
            // give "X1-M2-0042". With no selected terminal the title is left as set by the base
            // class.
            setCenterViewContent(termInfo.getMc_type3() + "-" + termInfo.getMc_module() + "-" + termInfo.getSerial());
        }
        titleBarView.setImgRightOneResource(R.drawable.rail_more);
        titleBarView.setImgRightOneOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopMenu();
            }
        });
        // Narrows the centre title by 35dp on each side so it stays clear of the side icons.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleBarView.getCenterContent().getLayoutParams();
        params.leftMargin = (int)dp2px(35);
        params.rightMargin = (int)dp2px(35);
        titleBarView.getCenterContent().setLayoutParams(params);
    }

    /**
     * Rebuilds the same title string as initTitleBar, but only once data is set.
     */
    private void refreshTitle() {
        if (data != null) {
            setCenterViewContent(Service.getInstance().getTermManager().getSelectedTerminal().getMc_type3() + "-"
                    + Service.getInstance().getTermManager().getSelectedTerminal().getMc_module() + "-"
                    + Service.getInstance().getTermManager().getSelectedTerminal().getSerial());
        }
    }

    private void initView() {
        if (viewHandler == null) {
            viewHandler = new ViewHandler();
        }
    }

    /**
     * All four fragments are added at once and then shown or hidden, so each keeps its view and
     * state across tab switches instead of being rebuilt. The working-condition tab is visible
     * first.
     */
    private void initRadioGroup() {
        deviceBaseInfoFragment = new DeviceBaseInfoFragment();
        deviceWorkingConditionFragment = new DeviceWorkingConditionFragment();
        deviceTroubleLogFragment = new DeviceTroubleLogFragment();
        deviceElectronicMonthlyFragment = new DeviceElectronicMonthlyFragment();

        final FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.framelayout_fragment, deviceBaseInfoFragment)
                .add(R.id.framelayout_fragment, deviceWorkingConditionFragment)
                .add(R.id.framelayout_fragment, deviceTroubleLogFragment)
                .add(R.id.framelayout_fragment, deviceElectronicMonthlyFragment)
                .show(deviceWorkingConditionFragment).hide(deviceTroubleLogFragment)
                .hide(deviceElectronicMonthlyFragment).hide(deviceBaseInfoFragment).commit();

        transListener = deviceWorkingConditionFragment;

        titleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case hides the other three fragments, shows one and points transListener at
                // it, so an unbind event reaches the visible tab. Any other id changes nothing.
                switch (checkedId) {
                case R.id.radiobtn_base_info:
                    fm.beginTransaction().hide(deviceWorkingConditionFragment).hide(deviceTroubleLogFragment)
                            .hide(deviceElectronicMonthlyFragment).show(deviceBaseInfoFragment).commit();
                    transListener = deviceBaseInfoFragment;
                    break;
                case R.id.radiobtn_working_condition:
                    fm.beginTransaction().hide(deviceBaseInfoFragment).hide(deviceTroubleLogFragment)
                            .hide(deviceElectronicMonthlyFragment).show(deviceWorkingConditionFragment).commit();
                    transListener = deviceWorkingConditionFragment;
                    break;
                case R.id.radiobtn_electronic_monthly:
                    fm.beginTransaction().hide(deviceBaseInfoFragment).hide(deviceWorkingConditionFragment)
                            .hide(deviceTroubleLogFragment).show(deviceElectronicMonthlyFragment).commit();
                    transListener = deviceElectronicMonthlyFragment;
                    break;
                case R.id.radiobtn_trouble_log:
                    fm.beginTransaction().hide(deviceBaseInfoFragment).hide(deviceWorkingConditionFragment)
                            .hide(deviceElectronicMonthlyFragment).show(deviceTroubleLogFragment).commit();
                    transListener = deviceTroubleLogFragment;
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * The menu view is inflated once and reused, but which rows show is worked out again on every
     * open. A user type of "business_Members " sees only the share row, labelled as cancel.
     * Otherwise, unbind shows only for an owner with a non-empty SN. An owner sees share and
     * delete, and a non-owner sees only the cancel-share row. With no terminal, unbind is hidden
     * and the other rows keep their last state.
     */
    private void showPopMenu() {
        TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
        if (popMenu == null) {
            popHolder = new PopHolder();
            popMenu = LayoutInflater.from(this).inflate(R.layout.pop_device_list_more_operation2, null);
            PopMenuClickListener popMenuClickListener = new PopMenuClickListener();
            popMenu.findViewById(R.id.textview_delete_device).setOnClickListener(popMenuClickListener);
            popMenu.findViewById(R.id.textview_unbind_device).setOnClickListener(popMenuClickListener);
            popHolder.textview_share_device = (TextView)popMenu.findViewById(R.id.textview_share_device);
            popHolder.textview_share_device.setOnClickListener(popMenuClickListener);
        }
        if ("business_Members ".equals(APPSPManager.getUser_type())) {
            popMenu.findViewById(R.id.ll_delete_device).setVisibility(View.GONE);
            popMenu.findViewById(R.id.ll_unbind_device).setVisibility(View.GONE);
            popMenu.findViewById(R.id.line_2).setVisibility(View.GONE);
            popMenu.findViewById(R.id.line_share).setVisibility(View.GONE); 
            popHolder.textview_share_device.setText(getResources().getString(R.string.canel_share_device));
        } else {
            if (termInfo != null && !TextUtils.isEmpty(termInfo.getSn()) && termInfo.isOwner()) {
                popMenu.findViewById(R.id.ll_unbind_device).setVisibility(View.VISIBLE);
                popMenu.findViewById(R.id.line_2).setVisibility(View.VISIBLE);
            } else {
                popMenu.findViewById(R.id.ll_unbind_device).setVisibility(View.GONE);
                popMenu.findViewById(R.id.line_2).setVisibility(View.GONE);
            }
            if (termInfo != null) {
                if (termInfo.isOwner()) {
                    popHolder.textview_share_device.setText(getResources().getString(R.string.rail_share_device));
                    popMenu.findViewById(R.id.ll_delete_device).setVisibility(View.VISIBLE);
                    popMenu.findViewById(R.id.line_share).setVisibility(View.VISIBLE);
                } else {
                    popHolder.textview_share_device.setText(getResources().getString(R.string.canel_share_device));
                    popMenu.findViewById(R.id.ll_delete_device).setVisibility(View.GONE);
                    popMenu.findViewById(R.id.ll_unbind_device).setVisibility(View.GONE);
                    popMenu.findViewById(R.id.line_2).setVisibility(View.GONE);
                    popMenu.findViewById(R.id.line_share).setVisibility(View.GONE);
                }
            }
        }
        if (popupWindow == null) {
            // The width is the window width minus 150dp. If dp2px(150) is 450 on a 1080px window,
            // the menu is 630px wide. Height wraps the content.
            popupWindow = new PopupWindow(popMenu, (int)(getWindowWith() - dp2px(150)), RelativeLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setTouchable(true);
        }
        // Anchored below the first right icon of the title bar. The check stops a second show call
        // while the popup is already open.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(titleBarView.getRight1View(), 0, 0);
        }
    }

    /**
     * Does nothing if the popup was never created or is already closed.
     */
    private void dismiddPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    class PopHolder {
        TextView textview_share_device;
    }

    /**
     * Each action closes the popup first. On the share row an owner opens the share screen. Anyone
     * else, including when no terminal is selected, goes to cancelShare, which ignores null.
     */
    class PopMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.textview_share_device:
                dismiddPop();
                if (Service.getInstance().getTermManager().getSelectedTerminal() != null && Service.getInstance()
                    .getTermManager().getSelectedTerminal().isOwner()) {
                    startActivity(new Intent(DeviceBaseInfoActivity.this, DevicesShareActivity.class));
                } else {
                    cancelShare(Service.getInstance().getTermManager().getSelectedTerminal());
                }
                break;
            case R.id.textview_delete_device:
                dismiddPop();
                delectTerm(Service.getInstance().getTermManager().getSelectedTerminal());
                break;
            case R.id.textview_unbind_device:
                dismiddPop();
                unBindTerm(Service.getInstance().getTermManager().getSelectedTerminal());
                break;
            default:
                break;
            }
        }
    }

    @OnClick({2131624344, 2131624364, 2131624349, 2131624367, 2131624352})
    private void onClick(View view) {
        switch (view.getId()) {
        case R.id.img_introduce_nextstep_second:
            introduceWorkConditionLayout.setVisibility(View.GONE);
            APPSPManager.setIntroduceWorkCondition(false);
            showThirdPop();
            break;
        case R.id.img_introduce_nextstep_third:
            introduceMonthlyElectronicLayout.setVisibility(View.GONE);
            APPSPManager.setIntroduceMonthlyElectronic(false);
            break;
        default:
            break;
        }
    }

    /**
     * Asks for confirmation, then unbinds by car id with an empty SN and the flag set to true.
     * Success sends DEVELTE_TERMINAL_SUCCESS, which closes the screen. Failure sends a toast
     * through code 10000. A null terminal does nothing.
     */
    private void delectTerm(final TermInfo tmpTermInfo) {
        final TermInfo termInfo = tmpTermInfo;
        if (termInfo != null) {
            AlertTool.warn(this, getResources().getString(R.string.warning_hint),
                    getResources().getString(R.string.unbind_term_1),
                    getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The intent's car id wins, and the terminal's is used only when it is
                            // empty.
                            if (TextUtils.isEmpty(car_id)) {
                                car_id = termInfo.getCar_id();
                            }
                            Service.getInstance().unBind("", car_id, true, new ServiceResultProcessor() {

                                @Override
                                public void process(ServiceResult serviceResult) {
                                    UnBindTermHttpResult result = (UnBindTermHttpResult)serviceResult;
                                    // Success means the result code equals the result's own OK
                                    // constant.
                                    if (result.getRESULT_OK() == result.getResultCode()) {
                                        viewHandler.sendEmptyMessage(DEVELTE_TERMINAL_SUCCESS);
                                    } else {
                                        sendMessage(10000, getResources().getString(R.string.delect_error));
                                    }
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

    /**
     * Unlike delete, this unbinds by the terminal's SN with an empty car id and the flag set to
     * false. On success the activity stays open and the visible tab is told through transListener.
     */
    private void unBindTerm(final TermInfo tmpTermInfo) {
        final TermInfo termInfo = tmpTermInfo;
        if (termInfo != null) {
            AlertTool.warn(this, getResources().getString(R.string.warning_hint),
                    getResources().getString(R.string.unbind_term_one),
                    getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Service.getInstance().unBind(termInfo.getSn(), "", false, new ServiceResultProcessor() {

                                @Override
                                public void process(ServiceResult serviceResult) {
                                    UnBindTermHttpResult result = (UnBindTermHttpResult)serviceResult;
                                    if (result.getRESULT_OK() == result.getResultCode()) {
                                        viewHandler.sendEmptyMessage(UNBIND_TERMINAL_SUCCESS);
                                    } else {
                                        sendMessage(10000, getResources()
                                                .getString(R.string.unbind_error));
                                    }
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

    /**
     * Runs with no confirmation dialog, using the same car id fallback as delete. Only a success
     * result is acted on, by writing a log line.
     */
    private void cancelShare(final TermInfo tmpTermInfo) {
        final TermInfo termInfo = tmpTermInfo;
        if (termInfo != null) {
            if (TextUtils.isEmpty(car_id))
                car_id = termInfo.getCar_id();
            Service.getInstance().cancelShare(car_id, "", new ServiceResultProcessor() {

                @Override
                public void process(ServiceResult serviceResult) {
                    ShareDeviceHttpResult result = (ShareDeviceHttpResult)serviceResult;
                    if (result.getRESULT_OK() == result.getResultCode()) {
                        Logger.verbose("取消成功");
                    }
                }
            });
        }
    }

    /**
     * Runs on every return to the screen, so the working-condition intro shows again until its
     * flag is cleared by its next-step button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showSecondPop();
    }

    /**
     * Built with the no-argument Handler constructor inside init, so it uses the main thread's
     * Looper. handleMessage therefore runs on the UI thread even when the service callback that
     * sent the message did not.
     */
    class ViewHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_BASE_INFO:
                refreshTitle();
                break;
            // Code 10000 carries its toast text in msg.obj, as set by sendMessage.
            case 10000:
                BaseActivity.showToast(msg.obj);
                break;
            case UNBIND_TERMINAL_FAILED:
                showToast(getResources().getString(R.string.term_unbind_failed_hint));
                break;
            case UNBIND_TERMINAL_ERROR:
                showToast(getResources().getString(R.string.term_unbind_error_hint));
                break;
            case UNBIND_TERMINAL_SUCCESS:
                showToast(getResources().getString(R.string.unbind_success));
                // Wraps UNBIND_DEVICE in an event and hands it to whichever tab fragment is
                // showing now.
                FragmentTransEvent trans = new FragmentTransEvent();
                trans.setTransEvent(FragmentTransEvent.TransEvent.UNBIND_DEVICE);
                transListener.transferEvent(trans);
                break;
            case DEVELTE_TERMINAL_SUCCESS:
                showToast(getResources().getString(R.string.delect_success));
                // After a delete the screen closes instead of telling the fragments.
                finish();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called last in init. car_id is only changed when the extras hold the "car_id" key.
     */
    private void initIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("car_id")) {
                car_id = getIntent().getExtras().getString("car_id");
            }
        }
    }

    /**
     * The overlay is only made visible here and never hidden, so the next-step button is the only
     * way to close it.
     */
    private void showSecondPop() {
        if (APPSPManager.getIntroduceWorkCondition()) {
            introduceWorkConditionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only from the working-condition next-step button, so the monthly intro follows the
     * working-condition one.
     */
    private void showThirdPop() {
        if (APPSPManager.getIntroduceMonthlyElectronic()) {
            introduceMonthlyElectronicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a pooled Message from the handler and posts it, so it can be called from any thread.
     * The text then shows as a toast on the UI thread.
     */
    private void sendMessage(int what, Object object) {
        Message msg = viewHandler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        msg.sendToTarget();
    }

    // While the popup menu is showing, the first touch only closes it
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * As with touches, any key event that arrives while the popup is open only closes it and is
     * consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
