/*
 * Binds a terminal, identified by a typed or scanned ID, to a car. The scan icon checks camera
 * access and a user-management authority, then opens CaptureActivity, whose result fills the ID
 * field and car_id. The bind button validates the ID, opens a progress dialog and calls
 * Service.bindDevice. Its callback posts a message through MyHandler, which closes the dialog and
 * shows the server message on the main thread, and a successful result finishes the screen. car_id
 * comes from the scan result or the launch extras, and otherwise from the currently selected
 * terminal.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.result.BindDeviceHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 界面名称：扫描界面
 */
@ContentView(R.layout.activity_scan)
public class BoundByScanActivity extends TitleViewActivity {
    @ViewInject(R.id.et_scan_code)
    private EditText termIDEdt;
    @ViewInject(R.id.text_bound1)
    private TextView bindBtn;
    @ViewInject(R.id.btn_scan_bound)
    private Button scanBtn;
    private String car_id;

    /**
     * Request code used for the CaptureActivity launch and checked in onActivityResult.
     */
    static final int SEND_SMS_REQUEST = 0;
    static final int CALL_REQUEST = 1;
    /**
     * Created during activity construction on the main thread, so its messages are handled there.
     */
    private MyHandler myHandler = new MyHandler(this);

    @Override
    public void init() {
        initView();
        initEditText();
    }

    private void initEditText() {
    }

    private void initView() {
        initTitleView();
        initLeftBackView(null);
        setCenterViewContent(getResources().getString(R.string.bound));
        String part1 = getResources().getString(R.string.about_bound_1);
        String part2 = getResources().getString(R.string.about_bound_2);
        bindBtn.setText(Html.fromHtml(part1 + "<font color=" + getResources().getColor(R.color.blue_light) + ">" + part2 + "</font>跳过此步骤"));
    }

    @OnClick({R.id.img_scan, R.id.btn_scan_bound, R.id.btn_scan_exit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_scan:
                scan();
                break;
            case R.id.btn_scan_bound:
                boundTerm();
                break;
            case R.id.btn_scan_exit:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Camera access is tested first, then the authority must be executable. A null authority shows
     * nothing at all.
     */
    private void scan() {
        if (!checkCameraPermission()) {
            ToastUtils.showToast(getResources().getString(R.string.camera_forbidden));
        } else {
            ExecutableAuthority authority = AuthorityManager.getInstance().canShowUserManage();
            if (null != authority && authority.isExecutable()) {
                // car_id travels to the scanner so that it comes back with the scan result.
                Intent intent = new Intent(this, CaptureActivity.class).putExtra("from","BoundByScanActivity").putExtra("car_id", car_id);
                startActivityForResult(intent, SEND_SMS_REQUEST);
            } else if (null != authority) {
                ToastUtils.showToast(authority.getErrorMessage());
            }
        }
    }

    private void boundTerm() {
        // The progress dialog opened here is cancelled only in MyHandler. That happens when
        // the bind result arrives.
        if (isConnect()) {
            CommonUtils.closeKeyboard(getApplicationContext(), termIDEdt);
            String termID = termIDEdt.getText().toString();
            if (!StringUtil.isTermIDCorrect(termID)) {
                showToast(getResources().getString(R.string.term_id_error));
            } else {
                initProgressDialog(getResources().getString(R.string.binding), BoundByScanActivity.this);
                MobclickAgent.onEvent(this, "BindTerm");
                // Example: launched with a car_id extra, that car is used; with none, or after a
                // scan result that had no car_id, the selected terminal's car_id is used.
                if (!TextUtils.isEmpty(car_id)) {
                    Logger.verbose(car_id);
                    bindDevice(termID, car_id);
                } else {
                    bindDevice(termID, Service.getInstance().getTermManager().getSelectedTerminal().getCar_id());
                }
            }
        }
    }

    private void bindDevice(String device_sn, String car_id) {
        Service.getInstance().bindDevice(device_sn, car_id, new ServiceResultProcessor() {
            @Override
            public void process(ServiceResult serviceResult) {
                // The callback only posts messages: what 10000 carries a message to show, and 0
                // just closes the dialog.
                if (serviceResult != null && serviceResult instanceof BindDeviceHttpResult) {
                    BindDeviceHttpResult r = (BindDeviceHttpResult) serviceResult;
                    if (null != r && null != r.getMessage()) {
                        // The message is shown for both success and failure. Only a successful bind
                        // closes the screen.
                        sendMessage(10000, r.getMessage());
                    } else {
                        sendMessage(0, null);
                    }
                    // Success finishes the screen right after the message is posted; any other
                    // code leaves it open so the ID can be corrected.
                    if (r.getRESULT_OK() == r.getResultCode()) {
                        Logger.verbose("111111111111111111");
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume. A scan result removes the Code extra from the
        // launching intent, so it does not replace the scanned value. CaptureActivity passes
        // car_id through unchanged, so that extra stays.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("Code")) {
            if (getIntent().getExtras().getString("Code") != null) {
                String code = getIntent().getExtras().getString("Code");
                termIDEdt.setText(code);
                // Puts the cursor at the end of the inserted code.
                termIDEdt.setSelection(termIDEdt.getText().toString().length());
            }
        }
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("car_id")) {
            car_id = getIntent().getExtras().getString("car_id");
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard before the activity is torn down.
        CommonUtils.closeKeyboard(getApplicationContext(), termIDEdt);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes or a cancelled scan leave the field and car_id untouched.
        if (requestCode == SEND_SMS_REQUEST && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("Code");
            // car_id is replaced even when the result lacks it, which sets it to null and makes
            // boundTerm fall back to the selected terminal.
            car_id = data.getStringExtra("car_id");
            getIntent().removeExtra("Code");
            termIDEdt.setText(code);
            termIDEdt.setSelection(termIDEdt.getText().toString().length());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tests access by opening the default camera. A null result or an exception, such as
     * permission denied or the camera being busy, gives false. An opened camera is released at
     * once so the scanner can use it.
     */
    private boolean checkCameraPermission() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            canUse = mCamera != null;
        } catch (Exception e) {
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Enables the bind button only for exactly 20 characters; for example, 19 or 21 characters
     * disable it.
     */
    class TextChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s.toString()) && s.toString().length() == 20) {
                scanBtn.setEnabled(true);
            } else {
                scanBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive; once
     * the activity has been collected, messages are dropped.
     */
    @SuppressLint("HandlerLeak")
    private static class MyHandler extends Handler {
        private final WeakReference<BoundByScanActivity> mainActivityReference;

        public MyHandler(BoundByScanActivity activity) {
            mainActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BoundByScanActivity curActivity = mainActivityReference.get();
            if (curActivity != null) {
                // Every message closes the progress dialog that boundTerm opened, whatever its
                // code.
                curActivity.pDialog.cancel();
                switch (msg.what) {
                    case 10000:
                        // Code 10000 carries the server message to show as a toast.
                        BaseActivity.showToast(msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes a pooled Message and queues it to MyHandler, which moves the handling onto the
     * handler's thread.
     */
    private void sendMessage(int what, Object object) {
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = object;
        msg.sendToTarget();
    }

}
