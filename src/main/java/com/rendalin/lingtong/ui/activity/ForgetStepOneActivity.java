/*
 * First step of password recovery: it checks the phone number, requests a verification code, and
 * moves to the second step with the same number when the service accepts. The phone field is
 * pre-filled from the "phoneNum" extra. The service callback only posts a message code to
 * MyHandler, which shows a toast for each outcome and starts ForgetStepTwoActivity on success. The
 * handler keeps a weak reference, so it does not keep a finished activity alive.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.result.GetVerifyCodeResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.StringUtil;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_forget_step_one)
public class ForgetStepOneActivity extends TitleViewActivity {

	@ViewInject(R.id.btn_send_authcode)
	private Button nextStep;

	@ViewInject(R.id.et_input_phone)
	private EditText phoneNum;
	private MyHandler myHandler = new MyHandler(this); // 定义Handler
	private static final int SUCCESS = 1000;
	private static final int FAILED = 1001;
	/**
	 * Message codes for MyHandler: code sent, failed, and the rejection reported by service result
	 * 25.
	 */
	private static final int ADMIN_RET_REJECT = 1002;

	@Override
	public void init() {
		initTitleBar();
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		phoneNum.setText(intent.getStringExtra("phoneNum"));
	}

	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.forget_passwd2));
	}

	@OnClick(R.id.btn_send_authcode)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send_authcode:
			getAuthcode();
			break;
		default:
			break;
		}
	}

	private void getAuthcode() {
		// The request is sent only when StringUtil accepts the number and isConnect reports a
		// connection; otherwise nothing is sent from here.
		if (StringUtil.isPhoneCorrect(phoneNum.getText().toString(), true)
				&& isConnect()) {
			getVerifyCode();
		}
	}

	private void getVerifyCode() {
		GetVerifyCodeParam getVerifyCodeParam = new GetVerifyCodeParam();
		getVerifyCodeParam.setPhoneNum(phoneNum.getText().toString());
		Service.getInstance().getVerifyCode(getVerifyCodeParam,
				new ServiceResultProcessor() {
					@Override
					public void process(ServiceResult serviceResult) {
						GetVerifyCodeResult result = (GetVerifyCodeResult) serviceResult;
						Logger.verbose((int) result.getResult() + "");
						// Service result 20 maps to SUCCESS, 25 to ADMIN_RET_REJECT, and any other
						// value to FAILED.
						if (result.getResult() == 20) {
							myHandler.sendEmptyMessage(SUCCESS);
						} else if (result.getResult() == 25) {
							myHandler.sendEmptyMessage(ADMIN_RET_REJECT);
						} else {
							myHandler.sendEmptyMessage(FAILED);
						}
					}
				});
	}

	private static class MyHandler extends Handler {
		private final WeakReference<ForgetStepOneActivity> mainActivityReference;
		public MyHandler(ForgetStepOneActivity activity) {
			mainActivityReference = new WeakReference<ForgetStepOneActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ForgetStepOneActivity curActivity = mainActivityReference.get();
			if (curActivity != null){
				switch (msg.what) {
				case SUCCESS:
					// The number is read from the field again when the message is handled, so an
					// edit made while waiting is what gets passed on.
					curActivity.startActivity(new Intent(curActivity,
							ForgetStepTwoActivity.class).putExtra(
										"phoneNum",
										curActivity.phoneNum.getText()
										.toString()));
					curActivity.showToast(curActivity.getResources().getString(R.string.authcode_has_send));
					break;
				case FAILED:
					curActivity.showToast(curActivity.getResources().getString(R.string.authcode_send_error));
					break;
				case ADMIN_RET_REJECT:
					curActivity.showToast(curActivity.getResources().getString(R.string.admin_ret_reject));
					break;
				}
			}
		}
	}
}
