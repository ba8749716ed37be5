/*
 * Lets the user turn two prompt tones on or off: the remote connect prompt and the on/off prompt.
 * Their starting states come from the "promptList" boolean extra, with index 0 for on/off and
 * index 1 for remote connect. Each switch change is first checked against AuthorityManager. A
 * permitted change goes to Service, whose result callback posts a message to MyHandler one second
 * later. The handler then either shows a toast naming the new state or flips the switch back,
 * undoing the toggle the user made. The remote connect row can be hidden by its PresentAuthority,
 * but its switch is still initialised.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.authority.PresentAuthority;
import com.torneto.service.service.result.ModifyOnOffPromptResult;
import com.torneto.service.service.result.ModifyRemoteConnectPromptResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.SwitchView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_prompt_tone)
public class PromptToneActivity extends TitleViewActivity {

    /**
     * Six distinct message codes: 1000 to 1002 for remote connect and 1003 to 1005 for on/off, so
     * one switch in MyHandler can route every result.
     */
    private static final int MODIFY_REMOTE_CONNECT_PROMTP_NO_AUTHORITY = 1000;

    private static final int MODIFY_REMOTE_CONNECT_PROMTP_SUCCESS = 1001;

    private static final int MODIFY_REMOTE_CONNECT_PROMTP_FAILED = 1002;

    private static final int MODIFY_ON_OFF_PROMTP_NO_AUTHORITY = 1003;

    private static final int MODIFY_ON_OFF_PROMTP_SUCCESS = 1004;

    private static final int MODIFY_ON_OFF_PROMTP_FAILED = 1005;

    @ViewInject(R.id.switch_setting_remote_connect)
    private SwitchView remoteConnect;

    @ViewInject(R.id.switch_setting_on_off)
    private SwitchView onOff;

    @ViewInject(R.id.remote_connect_prompt_layout)
    private LinearLayout remoteConnectPromptLayout;

    /**
     * Built during field initialisation, so the handler uses the looper of the thread that creates
     * the activity; it holds the activity only weakly.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Must have at least two elements, because initView reads indexes 0 and 1; a shorter array
     * throws when the views are set up.
     */
    private boolean promptList[];

    @Override
    public void init() {
        //得到提示音状态
        promptList = getIntent().getBooleanArrayExtra("promptList");
        // A missing extra ends the activity with a generic error toast before any view is touched.
        if (promptList == null) {
            showToast(getResources().getString(R.string.unknow_error));
            finish();
        } else {
            initTileBar();
            initView();
        }
    }

    private void initTileBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.prompt_tone_manager));
    }

    private void initView() {
        PresentAuthority addressAuth = AuthorityManager.getInstance().canShowRemoteConnectPrompt();
        // Only visibility depends on this authority; the switch below is set and wired either way.
        remoteConnectPromptLayout.setVisibility(addressAuth.isVisible() ? View.VISIBLE : View.GONE);
        remoteConnect.setSwitchStatus(promptList[1]);
        remoteConnect.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(boolean isChecked) {
                setRemoteConnectPrompt(isChecked);
            }
        });
        onOff.setSwitchStatus(promptList[0]);
        onOff.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {

            @Override
            public void onSwitchChanged(boolean isChecked) {
                setOnOffPrompt(isChecked);
            }
        });
    }

    /**
     * Chooses the confirmation text from the switch's current state, read when the delayed success
     * message is handled.
     */
    private void modifyRemoteConnectPromtpSuccess() {
        if (remoteConnect.getSwitchStatus()) {
            showToast(getResources().getString(R.string.rec_remote_connect_prompt_open));
        } else {
            showToast(getResources().getString(R.string.rec_remote_connect_prompt_closed));
        }
    }

    private void modifyOnOffPromtpSuccess() {
        if (onOff.getSwitchStatus()) {
            showToast(getResources().getString(R.string.rec_on_off_prompt_open));
        } else {
            showToast(getResources().getString(R.string.rec_on_off_prompt_closed));
        }
    }

    /**
     * With permission, logs an analytics event and sends the change. A result of 0 counts as
     * success and any other value as failure, and both outcomes are handled 1000 ms later. Without
     * permission, the authority's error text is shown when an authority object exists; in every
     * case, including a null authority, a NO_AUTHORITY message reverts the switch after the same
     * delay.
     */
    protected void setRemoteConnectPrompt(boolean isOpen) {
        ExecutableAuthority authority = AuthorityManager.getInstance().canModifyRemoteConnectPrompt();
        if (authority != null && authority.isExecutable()) {
            //日志
            MobclickAgent.onEvent(this, "ModifyRemoteVoice");
            Service.getInstance().modifyRemoteConnectPrompt(isOpen, new ServiceResultProcessor() {

                @Override
                public void process(ServiceResult serviceResult) {
                    ModifyRemoteConnectPromptResult result = (ModifyRemoteConnectPromptResult) serviceResult;
                    if (result.getResult() == 0) {
                        // Posting through myHandler moves the UI update off the callback's thread
                        // and onto the handler's looper.
                        myHandler.sendEmptyMessageDelayed(MODIFY_REMOTE_CONNECT_PROMTP_SUCCESS, 1000);
                    } else {
                        myHandler.sendEmptyMessageDelayed(MODIFY_REMOTE_CONNECT_PROMTP_FAILED, 1000);
                    }
                }
            });
        } else {
            if (authority != null) {
                ToastUtils.showToast(authority.getErrorMessage());
            }
            myHandler.sendEmptyMessageDelayed(MODIFY_REMOTE_CONNECT_PROMTP_NO_AUTHORITY, 1000);
        }
    }

    /**
     * Same flow as setRemoteConnectPrompt, using the on/off authority, service call and message
     * codes.
     */
    private void setOnOffPrompt(boolean isOpen) {
        ExecutableAuthority authority = AuthorityManager.getInstance().canModifyOnOffPrompt();
        if (authority != null && authority.isExecutable()) {
            //日志统计
            MobclickAgent.onEvent(this, "ModifyOnOffPrompt");
            Service.getInstance().modifyOnOffPrompt(isOpen, new ServiceResultProcessor() {

                @Override
                public void process(ServiceResult serviceResult) {
                    ModifyOnOffPromptResult result = (ModifyOnOffPromptResult) serviceResult;
                    if (result.getResult() == 0) {
                        myHandler.sendEmptyMessageDelayed(MODIFY_ON_OFF_PROMTP_SUCCESS, 1000);
                    } else {
                        myHandler.sendEmptyMessageDelayed(MODIFY_ON_OFF_PROMTP_FAILED, 1000);
                    }
                }
            });
        } else {
            if (authority != null) {
                ToastUtils.showToast(authority.getErrorMessage());
            }
            myHandler.sendEmptyMessageDelayed(MODIFY_ON_OFF_PROMTP_NO_AUTHORITY, 1000);
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive; once
     * it has been collected, messages are ignored.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<PromptToneActivity> mainActivityReference;

        public MyHandler(PromptToneActivity activity) {
            mainActivityReference = new WeakReference<PromptToneActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            final PromptToneActivity curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {
                    // Reverts by negating the current state; for example, a user who switched on
                    // (true) is set back to false.
                    case MODIFY_REMOTE_CONNECT_PROMTP_NO_AUTHORITY:
                        //修改失败
                        curActivity.remoteConnect.setSwitchStatus(!curActivity
                                .remoteConnect.getSwitchStatus());
                        break;
                    case MODIFY_REMOTE_CONNECT_PROMTP_SUCCESS:
                        //修改成功
                        curActivity.modifyRemoteConnectPromtpSuccess();
                        break;
                    // A rejected change both reverts the switch and shows the generic failure
                    // hint, unlike NO_AUTHORITY, whose message was already shown.
                    case MODIFY_REMOTE_CONNECT_PROMTP_FAILED:
                        curActivity.remoteConnect.setSwitchStatus(!curActivity
                                .remoteConnect.getSwitchStatus());
                        curActivity.showToast(curActivity.getResources().getString(
                                R.string.modify_failed_hint));
                        break;
                    case MODIFY_ON_OFF_PROMTP_NO_AUTHORITY:
                        //修改失败
                        curActivity.onOff.setSwitchStatus(!curActivity
                                .onOff.getSwitchStatus());
                        break;
                    case MODIFY_ON_OFF_PROMTP_SUCCESS:
                        //修改成功
                        curActivity.modifyOnOffPromtpSuccess();
                        break;
                    case MODIFY_ON_OFF_PROMTP_FAILED:
                        curActivity.onOff.setSwitchStatus(!curActivity
                                .onOff.getSwitchStatus());
                        curActivity.showToast(curActivity.getResources().getString(
                                R.string.modify_failed_hint));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
