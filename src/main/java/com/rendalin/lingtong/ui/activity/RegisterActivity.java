/*
 * Registration screen that collects a phone number, an SMS verification code and a password typed
 * twice, and sends them to the remote service. Tapping the code button requests a code and records
 * the request time; on success a countdown keeps the button disabled. Tapping register validates
 * the input and submits it. The service callbacks only post result codes to mHandler, which
 * dismisses the progress dialog and shows a toast for each known code. Once READ_SMS is granted,
 * an observer on the SMS provider reads the newest unread inbox message received after the code
 * request and fills in a six-digit code from it.
 */
package com.rendalin.lingtong.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.param.RegisterParam;
import com.torneto.service.service.result.GetVerifyCodeResult;
import com.torneto.service.service.result.RegisterResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends TitleViewActivity {
    /**
     * These fields are filled from the layout by xUtils view injection, which pairs each id with
     * its field.
     */
    @ViewInject(R.id.et_register_phone)
    private EditText phoneNum;
    @ViewInject(R.id.et_register_code)
    private EditText verifyCode;
    @ViewInject(R.id.et_register_passwd)
    private EditText password;
    @ViewInject(R.id.et_register_passwd_again)
    private EditText twicePassword;
    @ViewInject(R.id.btn_register_get_code)
    private Button verifyCodeBtn;
    @ViewInject(R.id.btn_regist_register)
    private Button registerBtn;
    @ViewInject(R.id.tv_user_info)
    private TextView tv_user_info;

    /**
     * Countdown length in milliseconds for the resend button; with the 1000 ms tick set in
     * startVerifyCodeTimer, the button stays disabled for about 60 seconds.
     */
    private long timerNum = 60000;
    private GetVerifyCodeTimer verifyCodeTimer;
    private Service service;

    /**
     * Null until the observer is registered; onStart and onRequestPermissionsResult both check it,
     * so one activity instance registers at most one observer.
     */
    private SmsContent content;

    /**
     * Lower bound, in epoch milliseconds, on the date of SMS messages the observer accepts. It
     * stays 0 until the first code request, so before then any unread inbox message qualifies.
     */
    private long verifyCodeRequestTime = 0;

    /**
     * These local message ids sit well above the raw result codes 20 to 23 that register posts
     * straight to mHandler, so the two sets cannot collide.
     */
    private final int GET_VERIFY_CODE_SUCCESS = 1000;
    private final int GET_VERIFY_CODE_FAILED = 1001;
    private final int ADMIN_RET_REJECT = 1002;

    private final String PROTOCOL_URL = "https://docs.example/agreement/%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.htm";
    private final String USER_INFO_URL = "https://docs.example/agreement/%E6%99%BA%E6%85%A7%E4%BA%91%E7%9B%92-%E7%94%A8%E6%88%B7%E5%8D%8F%E8%AE%AE.html";

    /**
     * Handler() binds to the looper of the thread that builds the activity, so service callbacks
     * reach the views through it.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, including unknown codes, first dismisses the progress dialog shown by
            // register, so any result clears it even when no toast follows.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.cancel();
            }
            // Codes 20 to 23 are register results passed through unchanged. For example, a result
            // of 20 shows the success text and closes this screen.
            switch (msg.what) {
                case 20:
                    ToastUtils.showToast(getResources()
                            .getString(R.string.register_success));
                    finish();
                    break;
                case 21:
                    ToastUtils.showToast(getResources().getString(
                            R.string.this_phone_has_register));
                    break;
                case 22:
                    ToastUtils.showToast(getResources().getString(
                            R.string.authcode_error));
                    break;
                case 23:
                    ToastUtils.showToast(getResources().getString(
                            R.string.authcode_invalid));
                    break;
                // Posted by getVerifyCode. Starting the countdown here, not when the request is
                // sent, leaves the button enabled when the request fails.
                case GET_VERIFY_CODE_SUCCESS:
                    startVerifyCodeTimer();
                    ToastUtils.showToast(getResources().getString(
                            R.string.authcode_has_send));
                    break;
                case GET_VERIFY_CODE_FAILED:
                    ToastUtils.showToast(getResources().getString(
                            R.string.authcode_send_failed));
                    break;
                case ADMIN_RET_REJECT:
                    ToastUtils.showToast(getResources().getString(
                            R.string.admin_register_reject));
                    break;
            }

        }
    };

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @OnFocusChange({R.id.et_register_phone, R.id.et_register_code,
            R.id.et_register_passwd, R.id.et_register_passwd_again})
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            switch (v.getId()) {
                case R.id.et_register_phone:
                    break;
                case R.id.et_register_code:
                case R.id.et_register_passwd:
                case R.id.et_register_passwd_again:
                    break;
            }
        }
    }

    /**
     * xUtils click injection routes both buttons here.
     */
    @OnClick({R.id.btn_register_get_code, R.id.btn_regist_register})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_get_code:
                getVerifyCode();
                break;
            case R.id.btn_regist_register:
                register();
                break;
        }
    }

    /**
     * Builds the agreement line from four string resources and makes the second and fourth pieces
     * tappable links.
     */
    private void spannableString() {
        String part1 = getResources().getString(R.string.user_agreement_one);
        String linkWord1 = getResources().getString(R.string.user_agreement_two);
        String whiteWord = getResources().getString(R.string.and);
        String linkWord2 = getResources().getString(R.string.user_agreement_three);
        final String contentStr = part1 + linkWord1 + whiteWord + linkWord2;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contentStr);
        // indexOf finds the first occurrence, so if linkWord1 also appears inside part1 the span
        // lands there instead. The span end is start plus length and is exclusive.
        int indexStart1 = contentStr.indexOf(linkWord1);
        int indexEnd1 = indexStart1 + linkWord1.length();

        int indexStart2 = contentStr.indexOf(linkWord2);
        int indexEnd2 = indexStart2 + linkWord2.length();

        // The first link opens ContentIntroduceActivity with USER_INFO_URL and the service
        // agreement title as extras.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this,
                        ContentIntroduceActivity.class)
                        .putExtra("url",
                                USER_INFO_URL)
                        .putExtra("title", getResources().getString(R.string.user_service_agreement)));
            }

            // Keeps the base link paint, then recolours it and removes the underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.green_register));
                ds.setUnderlineText(false);
            }
        }, indexStart1, indexEnd1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link opens the same activity with PROTOCOL_URL and the info agreement title.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this,
                        ContentIntroduceActivity.class)
                        .putExtra("url",
                                PROTOCOL_URL)
                        .putExtra(
                                "title",
                                getResources().getString(R.string.user_info_agreement)));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.green_register));
                ds.setUnderlineText(false);
            }
        }, indexStart2, indexEnd2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_user_info.setTextSize(16);
        tv_user_info.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans, so
        // the links would not respond.
        tv_user_info.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks run in this order: network, phone format, non-empty code, both password fields, then
     * equality. The request is sent only when all of them pass. Of the failing checks, only the
     * empty-code case shows its own toast in this method.
     */
    private void register() {
        //收起键盘
        CommonUtils.closeKeyboard(getApplicationContext(), phoneNum);
        CommonUtils.closeKeyboard(getApplicationContext(), verifyCode);
        CommonUtils.closeKeyboard(getApplicationContext(), password);
        CommonUtils.closeKeyboard(getApplicationContext(), twicePassword);
        if (isConnect()) {
            //判断手机号是否正确
            String account = phoneNum.getText().toString();
            boolean isCorrect = StringUtil.isPhoneCorrect(account, true);
            if (isCorrect) {
                if (TextUtils.isEmpty(verifyCode.getText().toString())) {
                    ToastUtils.showToast(getResources().getString(R.string.please_input_authcode));
                } else if (!StringUtil.isPasswd(password.getText().toString(),
                        true)
                        || !StringUtil.isPasswd(twicePassword.getText().toString(),
                        true)) {
                    // If either password field fails isPasswd, registration ends without sending
                    // anything.
                    return;
                } else if (StringUtil.isSamePassowrd(
                        password.getText().toString(),
                        twicePassword.getText().toString())) {
                    // 注册
                    initProgressDialog(getResources().getString(R.string.registering),
                            this);
                    // The nickname is sent empty, and the phone number serves as the user name.
                    String userName = phoneNum.getText().toString();
                    String passwd = password.getText().toString();
                    String nickname = "";
                    String code = verifyCode.getText().toString();
                    RegisterParam param = new RegisterParam();
                    param.setUserName(userName);
                    param.setPasswd(passwd);
                    param.setNickname(nickname);
                    param.setVerifyCode(code);
                    // The callback posts the result as the message id itself, so mHandler's cases
                    // 20 to 23 must match the service's register codes. Any other value only
                    // dismisses the dialog.
                    service.register(param, new ServiceResultProcessor() {

                        @Override
                        public void process(ServiceResult serviceResult) {
                            RegisterResult result = (RegisterResult) serviceResult;
                            mHandler.sendEmptyMessage(result.getResult());
                        }
                    });
                }
            }
        }
    }

    /**
     * Requests an SMS code for the entered number, but only when online and the number passes the
     * format check.
     */
    private void getVerifyCode() {
        if (isConnect()) {
            boolean isPhoneNum = StringUtil.isPhoneCorrect(phoneNum.getText().toString(), true);
            if (isPhoneNum) {
                String userName = phoneNum.getText().toString();
                GetVerifyCodeParam param = new GetVerifyCodeParam();
                param.setPhoneNum(userName);
                // Recorded before the request so the SMS observer ignores messages that arrived
                // earlier; each new request moves the bound forward.
                verifyCodeRequestTime = System.currentTimeMillis();
                service.getVerifyCode(param, new ServiceResultProcessor() {
                    @Override
                    public void process(ServiceResult serviceResult) {
                        GetVerifyCodeResult result = (GetVerifyCodeResult) serviceResult;
                        byte code = result.getResult();
                        // Service codes are mapped to local ids: 20 to success, 21 to failure and
                        // 25 to the reject message. Any other code posts nothing, so no toast
                        // appears and the button stays enabled.
                        if (code == 20) {
                            mHandler.sendEmptyMessage(GET_VERIFY_CODE_SUCCESS);
                        } else if (code == 21) {
                            mHandler.sendEmptyMessage(GET_VERIFY_CODE_FAILED);
                        } else if (result.getResult() == 25) {
                            mHandler.sendEmptyMessage(ADMIN_RET_REJECT);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void init() {
        //添加读短信的权限
        checkPermission();
        // service must be set before either button works, because getVerifyCode and register call
        // it without a null check.
        service = Service.getInstance();
        initTitleBar();
        initView();
        spannableString();
    }

    private void initView() {
    }

    /**
     * Puts back on the left and the title in the centre; the right-hand login entry just finishes
     * this screen.
     */
    private void initTitleBar() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.regist));
        initRightView(getResources().getString(R.string.login));
        setRightViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The early return stops a second registration when the activity is restarted.
        if (content != null) return;
        // On Android 6.0 and above the runtime grant is checked and, if missing, requested; the
        // answer arrives in onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS. Below
        // 6.0 the install-time grant applies, so the observer is registered directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                // The Handler is created on this thread so onChange runs on the UI thread and can
                // write to verifyCode.
                content = new SmsContent(new Handler());
                // 注册ContentObserver
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            content = new SmsContent(new Handler());
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,content);
        }
    }

    /**
     * Reacts to any change in the SMS provider. The permission is rechecked on each call, since it
     * can be revoked after registration.
     */
    class SmsContent extends ContentObserver {
        private Cursor cursor = null;
        public SmsContent(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                // Asks for unread inbox messages received after the latest code request, newest
                // first. Only the first row is read, so the code comes from the latest of them.
                cursor = managedQuery(Uri.parse("content://sms/inbox"),
                        new String[] { "_id", "address", "read", "body" }, "read=? and date>?",
                        new String[] { "0", String.valueOf(verifyCodeRequestTime) }, "_id desc");
                // A null cursor means the query did not run, so nothing is filled in.
                if (null == cursor)
                    return;
                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("read", "1");
                    // moveToNext moves from the initial position before the first row onto the
                    // newest matching message.
                    cursor.moveToNext();
                    int smsbodyColumn = cursor.getColumnIndex("body");
                    String smsBody = cursor.getString(smsbodyColumn);//得到短信内容
                    // An empty result leaves whatever the user typed in the code field.
                    String smsCode = getDynamicPassword(smsBody);
                    if (!TextUtils.isEmpty(smsCode)) {
                        verifyCode.setText(smsCode);
                    }
                }
                // Below API 14 the cursor is closed here; on later versions it is left to the
                // activity, which manages cursors returned by managedQuery.
                if (Build.VERSION.SDK_INT < 14) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 从字符串中截取连续n位数字
     *
     * @param dynamicPassword
     *            原始字符串
     */
    public static String getDynamicPassword(String dynamicPassword) {
        // 6是验证码的位数一般为六位
        Pattern continuousNumberPattern = Pattern
                .compile("(?<![0-9])([0-9]{6})(?![0-9])");
        // The lookarounds reject six-digit windows inside longer digit runs, and each match
        // overwrites the previous one, so the last standalone six-digit run wins. For "code
        // 123456, order 98765432" the eight-digit run yields no match and the result is "123456".
        // With no match the result is "".
        Matcher m = continuousNumberPattern.matcher(dynamicPassword);
        String dynamicPasswordStr = "";
        while (m.find()) {
            System.out.print(m.group());
            dynamicPasswordStr = m.group();
        }
        return dynamicPasswordStr;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer may never have been registered if READ_SMS was denied, so any exception
        // from unregistering is swallowed and the timer is still cancelled.
        try{
            getContentResolver().unregisterContentObserver(content);
        }catch (Exception e){
        }
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
            verifyCodeTimer = null;
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles the requests made in onStart and in checkPermission. A denial shows a hint, and
        // a grant registers the observer if it is not registered yet.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS || requestCode == 0) {
            // An empty grantResults array is treated the same as a denial and shows the hint.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Both requests can be in flight at once, code 0 from checkPermission and 123 from
                // onStart, so the null check keeps a second grant from registering a second
                // observer.
                if (content == null) {
                    content = new SmsContent(new Handler());
                    getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
                }
            } else {
                ToastUtils.showToast(getResources().getString(R.string.please_sms));
            }
        }
    }

    /**
     * Each successful code request starts a countdown of timerNum milliseconds with one-second
     * ticks.
     */
    private void startVerifyCodeTimer() {
        verifyCodeTimer = new GetVerifyCodeTimer(timerNum, 1000);
        verifyCodeTimer.start();
    }

    class GetVerifyCodeTimer extends CountDownTimer {
        public GetVerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button so a new code can be requested.
            verifyCodeBtn.setText(getResources().getString(R.string.get_again));
            verifyCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are shown by integer division: 59990 ms left shows 59, and 1500 ms left
            // shows 1.
            verifyCodeBtn.setEnabled(false);
            verifyCodeBtn.setText(Html
                    .fromHtml("<font color="
                            + getResources()
                            .getColor(R.color.blue_normal)
                            + ">"
                            + millisUntilFinished
                            / 1000
                            + "秒</font>后重新获取"));

        }
    }

    /**
     * Shared between the watcher's callbacks: onTextChanged sets them and afterTextChanged reads
     * them.
     */
    private boolean isCodeCorrect = false;
    private boolean isPasswordCorrect = false;

    /**
     * 描述：password和twicePassword进行实时的监听。
     *
     */
    class TextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Only the presence of a code is checked here, not its format.
            if (TextUtils.isEmpty(verifyCode.getText().toString())) {
                isCodeCorrect = false;
            } else {
                isCodeCorrect = true;
            }

            // The two passwords are not compared here; register does that when it runs.
            if (StringUtil.isPasswd(password.getText().toString(), false) && StringUtil.isPasswd(twicePassword.getText().toString(), false)) {
                isPasswordCorrect = true;
            } else {
                isPasswordCorrect = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The register button is enabled only when both flags are true, and disabled again as
            // soon as either fails.
            if (isPasswordCorrect && isCodeCorrect) {
                registerBtn.setEnabled(true);
            } else {
                registerBtn.setEnabled(false);
            }
        }

    }

    // 检查授权
    private void checkPermission() {
        // Collects the missing permissions. Below Android 6.0 the list stays empty, so nothing is
        // requested.
        List<String> permissionLists = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 6.0以上要求动态权限检测
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                permissionLists.add(Manifest.permission.READ_SMS);
            }
        }

        if (!permissionLists.isEmpty()) {
            // onRequestPermissionsResult accepts request code 0 alongside
            // REQUEST_CODE_ASK_PERMISSIONS, so this grant also registers the observer.
            ActivityCompat.requestPermissions(this,
                    permissionLists.toArray(new String[permissionLists.size()]),
                    0);
        }
    }
}
