/*
 * Runs the sign-in screen for password login and third-party login. For password login, the
 * credentials go to Service.loginToServer. A processor registered for UserLoginEvent turns each
 * connection outcome into a message code, and MyHandler acts on it on the main thread: a toast for
 * failures, loginSuccess for success. Third-party login chains two UMShareAPI listeners:
 * authListener asks for platform info again through authInfoListener, whose uid goes to
 * Service.thirdPartLogin. The fields isFromBindActivity, type and uid are filled by initIntent and
 * decide whether leaving the screen goes back to the bind-or-register page or to MainViewActivity.
 */
package com.rendalin.lingtong.ui.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torneto.service.SDKSPManager;
import com.torneto.service.net.util.ConnectionEventProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.event.UserIdentityUpdateEvent;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.service.result.GetTextInformationResult;
import com.torneto.service.service.result.ThirdPartLoginResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.activity.ContentIntroduceActivity;
import com.rendalin.lingtong.ui.activity.ForgetStepOneActivity;
import com.rendalin.lingtong.ui.activity.RegisterActivity;
import com.rendalin.lingtong.ui.activity.ThirdPartBindOrRegisterActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.view.InputEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    // ---------------------------------------------------------------------------------------------
    // constant macro definine block
    // ---------------------------------------------------------------------------------------------
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Values for Message.what, written by sendMessage and switched on in MyHandler.handleMessage;
     * they only need to differ from one another.
     */
    private static final int LOGIN_SUCCESS = 1000;
    private static final int LOGIN_REJECT = 1001;
    private static final int LOGIN_NO_RSP = 1003;
    private static final int LOGIN_TMP_ACCOUNT = 1004;
    private static final int LOGIN_NOUSE = 1005;

    @ViewInject(R.id.input_account)
    private InputEditText accountEdt;

    @ViewInject(R.id.input_password)
    private InputEditText passwordEdt;

    @ViewInject(R.id.new_user)
    private TextView registerTextView;

    @ViewInject(R.id.login)
    private Button loginBtn;

    @ViewInject(R.id.forget_password)
    private TextView forgetPwdTextView;

    @ViewInject(R.id.third_part_login_layout)
    private View thirdPartLoginLayout;

    // 处理handler
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a destroyed
     * activity in memory; it is built during activity construction or in onNewIntent, so it runs
     * on the main thread.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<LoginActivity> mainActivityReference;

        public MyHandler(LoginActivity activity) {
            mainActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped without any
            // effect.
            final LoginActivity curActivity = mainActivityReference.get();
            if (curActivity != null) {
                // The progress dialog is dismissed for every code, so each login outcome ends the
                // spinner started by login or by the third-party path.
                curActivity.dimissProgress();
                switch (msg.what) {
                    case LOGIN_SUCCESS:
                        curActivity.loginSuccess();
                        break;
                    case LOGIN_REJECT:
                    case LOGIN_NO_RSP:
                    case LOGIN_NOUSE:
                        // msg.obj holds the localized hint string that the event processor
                        // resolved and passed to sendMessage.
                        showToast(msg.obj);

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Order matters: third_part_login_index indexes this array, and the same value, cast to byte,
     * is sent to Service.thirdPartLogin and passed as the "type" extra, so index 0 stands for
     * SHARE_MEDIA.WEIXIN.
     */
    private SHARE_MEDIA list[] = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,
            SHARE_MEDIA.SINA, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.TWITTER, SHARE_MEDIA.LINKEDIN,
            SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN, SHARE_MEDIA.KAKAO, SHARE_MEDIA.VKONTAKTE,
            SHARE_MEDIA.DROPBOX};
    /**
     * Assigned in onClick before authorization starts; the listeners read this field later instead
     * of receiving the index as an argument.
     */
    private int third_part_login_index;
    /**
     * Set to true only by initIntent and never reset. While true, closing, back and a successful
     * login all reopen the bind-or-register page with type and uid.
     */
    private boolean isFromBindActivity = false;
    private Byte type;
    private String uid;
    /**
     * Created in initView; both UMAuthListener objects show it on start and close it on every
     * outcome through SocializeUtils.
     */
    private ProgressDialog dialog;
    @ViewInject(R.id.tv_user_info)
    private TextView tv_user_info;
    private final String PROTOCOL_URL = "https://static.example/privacy.htm";
    private final String USER_INFO_URL = "https://static.example/user-agreement.html";

    /**
     * First stage of third-party login: when authorization completes, it requests the user profile
     * for list[third_part_login_index] and hands the answer to authInfoListener.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this,
                    list[third_part_login_index], authInfoListener);

        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Second stage: takes the platform profile, sends its uid to the backend, then either logs in
     * or opens the bind-or-register page.
     */
    UMAuthListener authInfoListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, final Map<String, String> data) {

            SocializeUtils.safeCloseDialog(dialog);
            String text = "";
            for (String key : data.keySet()) {
                text = text + key + " : " + data.get(key) + "\n";
            }
            Logger.verbose(data.toString());
            // When the profile has no uid, the flow stops here after the dialog has closed.
            if (data != null && data.get("uid") != null) {
                // The uid length goes as a short alongside the uid string; a 28-character uid, for
                // example, sends 28.
                Service.getInstance().thirdPartLogin((byte) third_part_login_index, (short) data.get
                        ("uid").length(), data.get("uid"), new ServiceResultProcessor() {
                    @Override
                    public void process(ServiceResult serviceResult) {
                        if (serviceResult != null) {
                            Logger.verbose(serviceResult.toString());
                            if (serviceResult instanceof ThirdPartLoginResult) {
                                final ThirdPartLoginResult result = (ThirdPartLoginResult)
                                        serviceResult;
                                Logger.verbose("第三方登录 " + result.getResult());
                                // A result of 0 leads to a normal login with the phone number the
                                // server returned, and 1 opens the bind-or-register page; any
                                // other value does nothing.
                                if (result.getResult() == 0) {
                                    // 记录第三方登录类型
                                    Service.getInstance().getUserIdentityManager()
                                            .setThirdPartLoginType(third_part_login_index);
                                    Service.getInstance().getUserIdentityManager()
                                            .setThirdPartLoginUid(data.get("uid"));
                                    // Posted with runOnUiThread because showing a dialog has to
                                    // happen on the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgressDialog(getResources().getString(R.string
                                                    .logining_hint), false);
                                            // The processor is registered again before
                                            // loginToServer so the resulting UserLoginEvent
                                            // reaches MyHandler; the password sent is empty.
                                            registerUserLoginEventProcessor();
                                            Service.getInstance().loginToServer(result.getTel(),
                                                    "");
                                            // Marks the user as Individuals for now; the event
                                            // processor then stores whatever type the login event
                                            // reports.
                                            APPSPManager.setUser_type("Individuals");
                                        }
                                    });


                                } else if (1 == result.getResult()) {
                                    // Passes the platform index as a byte "type" and the uid, the
                                    // same extras initIntent reads when that page reopens this
                                    // activity.
                                    startActivity(new Intent(LoginActivity.this,
                                            ThirdPartBindOrRegisterActivity.class).putExtra
                                            ("type", (byte) third_part_login_index).putExtra("uid", data
                                            .get("uid")));

                                }
                            }
                        }
                    }
                });

            }

        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    @OnClick({R.id.closed, R.id.forget_password, R.id.login, R.id.new_user, R.id.login_by_wechat})
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.closed:
                // Behaves like dispatchKeyEvent and loginSuccess: go back to the bind page with
                // its type and uid, otherwise to the main view, and finish in both cases.
                if (isFromBindActivity) {
                    startActivity(new Intent(LoginActivity.this,
                            ThirdPartBindOrRegisterActivity.class).putExtra
                            ("type", type).putExtra("uid", uid));
                } else {
                    startActivity(new Intent(LoginActivity.this, MainViewActivity.class));
                }
                finish();

                break;
            case R.id.forget_password:
                Logger.verbose(APPSPManager.getUser_type());
                // Business and member accounts only get a message here. The trailing space in
                // "business_Members " must match the value stored by the login event processor
                // exactly.
                if ("businesses".equals(APPSPManager.getUser_type())
                        || "business_Members ".equals(APPSPManager.getUser_type())) {
                    AlertTool.mseeage(getResources().getString(R.string.find_password));
                } else {
                    MobclickAgent.onEvent(this, "ForgetPassword");
                    // 跳到忘记密码页面
                    startActivity(new Intent(this, ForgetStepOneActivity.class).putExtra
                            ("phoneNum", accountEdt.getText().toString()));
                }
                break;
            case R.id.login:
                login();
                break;
            case R.id.new_user:
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.login_by_wechat:
                // Set before the call because the UMAuthListener callbacks read the field, not the
                // argument.
                third_part_login_index = 0;
                loginByThirdPartApp(0);
                break;


            default:
                break;
        }

    }


    /**
     * 登录
     */
    private void login() {
        // Re-registers the event processor on every attempt before sending, so the response has a
        // receiver. When isConnect is false or StringUtil rejects the input, nothing further
        // happens in this method.
        registerUserLoginEventProcessor();
        CommonUtils.closeKeyboard(getApplicationContext(), accountEdt);
        CommonUtils.closeKeyboard(getApplicationContext(), passwordEdt);
        if (isConnect()) {
            String account = accountEdt.getText().toString();

            String password = passwordEdt.getText().toString();
            if (StringUtil.isAccount(account) && StringUtil.isPasswd(passwordEdt.getText()
                    .toString(), true)) {
                // The dialog stays up until MyHandler dismisses it when the login event arrives.
                showProgressDialog(getResources().getString(R.string.logining_hint), false);
                Service.getInstance().loginToServer(account, password);
                // Only the account is logged; the password is not.
                Logger.verbose("account : " + account);
            }
        }
    }

    @OnFocusChange({R.id.input_account, R.id.input_password})
    public void onFocusChange(View v, boolean change) {
        if (!change) {
            switch (v.getId()) {
                default:
                    break;
            }

        }
    }

    @Override
    public void init() {
        initEditText();
        initView();
        registerUserLoginEventProcessor();
        if (getIntent() != null) {
            initIntent(getIntent());
        }
        if ("businesses".equals(APPSPManager.getUser_type()) || "business_Members ".equals
                (APPSPManager.getUser_type())) {
            registerTextView.setVisibility(View.GONE);
        } else {
            registerTextView.setVisibility(View.VISIBLE);
        }
        spannableString();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            initIntent(intent);
        }

        // A fresh handler is made on each new intent; messages already queued go to the old one,
        // which still points at this same activity.
        myHandler = new MyHandler(this);

    }

    /**
     * onDestroy removes this processor by the same UserLoginEvent class key. Until then, each
     * login event is turned into one MyHandler message.
     */
    private void registerUserLoginEventProcessor() {
        Service.getInstance().registerServiceEventProcessor(UserLoginEvent.class, new
                ServiceEventProcessor() {

                    @Override
                    public void process(ServiceEvent event) {
                        UserLoginEvent result = (UserLoginEvent) event;
                        // Every success case first stores the user type string that onClick and
                        // init compare against; unrecognized outcomes are reported the same way as
                        // no response.
                        final ConnectionEventProcessor.ConnectionEvent connectionEvent = result.getConnEvent();
                        switch (connectionEvent) {
                            case LOGIN_REJECT:
                                // The hint is resolved here and carried in msg.obj to the toast
                                // shown by MyHandler.
                                sendMessage(LOGIN_REJECT, getResources().getString(R.string
                                        .login_failed_reject_hint));
                                break;

                            case LOGIN_NO_RSP:
                                sendMessage(LOGIN_NO_RSP, getResources().getString(R.string
                                        .login_failed_no_rsp_hint));
                                break;
                            case LOGIN_BUSINESSES_SUCCEED:
                                // 保存用户身份信息
                                APPSPManager.setUser_type("businesses");
                                sendMessage(LOGIN_SUCCESS, null);
                                Logger.verbose("企业用户");
                                break;

                            case LOGIN_INDIVIDUALS_SUCCEED:
                                // 保存用户身份信息
                                APPSPManager.setUser_type("Individuals");
                                sendMessage(LOGIN_SUCCESS, null);
                                Logger.verbose("个人用户");
                                break;

                            case LOGIN_MEMBAERS_SUCCEED:
                                // 保存用户身份信息
                                APPSPManager.setUser_type("business_Members ");
                                sendMessage(LOGIN_SUCCESS, null);
                                Logger.verbose("企业成员用户");
                                break;
                            case NOUSE:
                                sendMessage(LOGIN_NOUSE, getResources().getString(R.string
                                        .no_login));
                                break;

                            default:
                                sendMessage(LOGIN_NO_RSP, getResources().getString(R.string
                                        .login_failed_no_rsp_hint));
                                break;
                        }
                    }

                    @Override
                    public Class<? extends ServiceEvent> expectedEventType() {
                        return UserIdentityUpdateEvent.class;
                    }
                });
    }

    /**
     * 发送消息
     *
     * @param what 消息的类型
     * @param obj 消息的体
     */
    private void sendMessage(int what, Object obj) {
        // obtainMessage takes a pooled Message already targeted at myHandler, so sendToTarget
        // delivers it on that handler's thread.
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases UMShareAPI and removes the login processor so later login events are no longer
        // routed to this activity.
        UMShareAPI.get( this ).release();
        Service.getInstance().deRegisterServiceEventProcessor(UserLoginEvent.class);
    }

    private void initEditText() {
        boolean isLogout = TextUtils.isEmpty(Service.getInstance().getUserDataManager()
                .getCurrentUserName());
        if ( isLogout ) {
            accountEdt.setText(Service.getInstance()
                    .getUserDataManager().getCurrentUserName());
            passwordEdt.setText("");
        }
    }

    /**
     * Stores the current account field text as the user name in SDKSPManager.
     */
    public void saveLoginInfo(GetTextInformationResult getTextInfoResult) {
        SDKSPManager.setUserName(accountEdt.getText().toString());
    }

    /**
     * When user data exists, sets the user name as the JPush alias and saves it with APPSPManager,
     * then leaves the screen the same way as the close button.
     */
    public void loginSuccess() {
        if (Service.getInstance().getUserDataManager() != null && Service.getInstance()
                .getUserDataManager().getUserData() != null) {
            JPushInterface.setAlias(this, Service.getInstance().getUserDataManager().getUserData()
                    .getUserName(), new TagAliasCallback() {

                @Override
                public void gotResult(int code, String str, Set<String> arg2) {
                    Logger.verbose("LoginActivity jpush success" + Service.getInstance()
                            .getUserDataManager().getUserData().getUserName());

                }
            });
            APPSPManager.setAppUserName(Service.getInstance().getUserDataManager().getUserData()
                    .getUserName());
        }
        if (isFromBindActivity) {
            startActivity(new Intent(LoginActivity.this, ThirdPartBindOrRegisterActivity.class)
                    .putExtra
                    ("type", type).putExtra("uid", uid));
        } else {
            startActivity(new Intent(LoginActivity.this, MainViewActivity.class));
        }
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is taken over and reported as handled; its up event and
        // every other key go to super. The isFinishing check keeps a repeated press from starting
        // the next screen twice.
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isFinishing()) {
                if (isFromBindActivity) {
                    startActivity(new Intent(this, ThirdPartBindOrRegisterActivity.class).putExtra
                            ("type", type).putExtra("uid", uid));
                } else {
                    startActivity(new Intent(this, MainViewActivity.class));
                }
                finish();
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void initView() {
        // Clears any third-party type and uid left from an earlier attempt before a new login can
        // begin.
        Service.getInstance().getUserIdentityManager().setThirdPartLoginType(-1);
        Service.getInstance().getUserIdentityManager().setThirdPartLoginUid("");

        boolean isLogout = TextUtils.isEmpty(Service.getInstance().getUserDataManager()
                .getCurrentUserName());
        if (isLogout) {
            accountEdt.setText(Service.getInstance()
                    .getUserDataManager().getCurrentUserName());
            passwordEdt.setText("");
        }
        dialog = new ProgressDialog(this);
    }

    /**
     * The position is only checked against the array bounds, 0 to list.length - 1; the platform
     * actually requested is SHARE_MEDIA.WEIXIN.
     */
    private void loginByThirdPartApp(int position) {


        /**
         * 此处设置跳转到相应的平台进行授权
         *
         */
        if (position < list.length && position >= 0) {
            UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA
                    .WEIXIN, authListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so UMShareAPI can deliver the authorization callbacks after the
        // external app returns.
        UMShareAPI.get(LoginActivity.this).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Reads the "from", "type" and "uid" extras; type and uid are taken only when both keys are
     * present.
     */
    private void initIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // 从第三方绑定或注册页面过来的
            if (intent.getExtras().containsKey("from") && intent.getExtras().getString("from")
                    .equals("ThirdPartBindOrRegisterActivity")) {
                isFromBindActivity = true;
            }
            if ( intent.getExtras().containsKey("type") && intent.getExtras().containsKey("uid") ) {
                type = intent.getExtras().getByte("type");
                uid = intent.getExtras().getString("uid");
            }

        }
        // Coming from the bind page hides forget-password and third-party login. Otherwise both
        // are shown, and the saved app user name is filled in with the cursor placed at its end.
        if (isFromBindActivity) {
            forgetPwdTextView.setVisibility(View.GONE);
            thirdPartLoginLayout.setVisibility(View.GONE);
        } else {
            forgetPwdTextView.setVisibility(View.VISIBLE);
            thirdPartLoginLayout.setVisibility(View.VISIBLE);
            accountEdt.setText(APPSPManager.getAppUserName());
            accountEdt.setSelection(accountEdt.getText().toString().length());
        }
        // Always made visible here; init hides it afterwards for business users.
        registerTextView.setVisibility(View.VISIBLE);
    }


    /**
     * Spannable文字处理
     */
    private void spannableString() {
        // 字符串
        String linkWord1 = getResources().getString(R.string.user_agreement_two);
        // The text is agree prefix + linkWord1 + "and" text + linkWord2. indexOf finds the first
        // occurrence, so if a link word also appears earlier in the text, its span lands on that
        // earlier spot.
        String linkWord2 = getResources().getString(R.string.user_agreement_three);
        String word = getResources().getString(R.string.user_agree) + linkWord1 + getResources()
                .getString(R.string.and) + linkWord2;

        // 实例化
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(word);
        // 获取关键字下标
        int index1 = word.indexOf(linkWord1);
        int index2 = word.indexOf(linkWord2);
        // 设置指定位置文字点击事件
        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                startActivity(new Intent(LoginActivity.this,
                        ContentIntroduceActivity.class).putExtra("url", USER_INFO_URL)
                        .putExtra("title", getResources().getString(R.string
                                .user_service_agreement)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.green_register));
                ds.setUnderlineText(false);
            }
        }, index1, index1 + linkWord1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {

                startActivity(new Intent(LoginActivity.this,
                        ContentIntroduceActivity.class).putExtra("url", PROTOCOL_URL)
                        .putExtra("title", getResources().getString(R.string
                                .user_info_agreement)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.green_register));
                ds.setUnderlineText(false);
            }
        }, index2, index2 + linkWord2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_user_info.setTextSize(14);
        tv_user_info.setText(spannableStringBuilder);
        // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
        tv_user_info.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 文本变化
     */
    class TextChangedListener implements TextWatcher {

        // 文本变化后触发事件
        @Override
        public void afterTextChanged(Editable s) {
            // Enables login only when the account passes isPhoneCorrect(…, true) and the password
            // passes isPasswd(…, false); otherwise the button is disabled.
            if (StringUtil.isPhoneCorrect(accountEdt.getText().toString(), true) && StringUtil
                    .isPasswd(passwordEdt.getText().toString(), false)) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }
        }

        // 输入文本之前的状态
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // 输入文本中的状态
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }
}
