package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.param.ModifyPasswordParam;
import com.torneto.service.service.result.GetVerifyCodeResult;
import com.torneto.service.service.result.ModifyPasswordResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.VerifyCodeTimer;

import java.lang.ref.WeakReference;

/**
 * Second step of "forgot password": the SMS code sent by ForgetStepOneActivity to the number in
 * extra "phoneNum" and a new password, changed by code (ModifyPasswordParam(false)). On success the
 * login screen opens.
 */
@ContentView(R.layout.activity_forget_step_two)
public class ForgetStepTwoActivity extends TitleViewActivity {

	@ViewInject(R.id.tv_forget_phone)
	private TextView phoneText;
	@ViewInject(R.id.et_forget_code)
	private EditText verifyCode;
	@ViewInject(R.id.btn_forget_get_code)
	private Button verifyCodeBtn;
	@ViewInject(R.id.et_forget_passwd_new)
	private EditText newPassword;
	@ViewInject(R.id.et_forget_passwd_again)
	private EditText newPasswordAgain;

	private String phoneNum;
	private VerifyCodeTimer verifyCodeTimer;
	private MyHandler myHandler = new MyHandler(this);

	private static final int GET_CODE_SUCCESS = 1000;
	private static final int GET_CODE_FAILED = 1001;
	private static final int ADMIN_RET_REJECT = 1002;
	private static final int MODIFY_SUCCESS = 1003;
	private static final int MODIFY_CODE_ERROR = 1004;
	private static final int MODIFY_CODE_INVALID = 1005;
	private static final int MODIFY_FAILED = 1006;

	@Override
	public void init() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.forget_passwd2));
		phoneNum = getIntent().getStringExtra("phoneNum");
		phoneText.setText(phoneNum);
		// Step one has just sent a code, so a new one can be asked for only after the countdown.
		startVerifyCodeTimer();
	}

	@OnClick({R.id.btn_forget_get_code, R.id.btn_forget_complete})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forget_get_code:
			if (isConnect()) {
				getVerifyCode();
			}
			break;
		case R.id.btn_forget_complete:
			modifyPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Same request and result codes as ForgetStepOneActivity: 20 sent, 25 rejected.
	 */
	private void getVerifyCode() {
		GetVerifyCodeParam getVerifyCodeParam = new GetVerifyCodeParam();
		getVerifyCodeParam.setPhoneNum(phoneNum);
		Service.getInstance().getVerifyCode(getVerifyCodeParam, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				GetVerifyCodeResult result = (GetVerifyCodeResult) serviceResult;
				if (result.getResult() == 20) {
					myHandler.sendEmptyMessage(GET_CODE_SUCCESS);
				} else if (result.getResult() == 25) {
					myHandler.sendEmptyMessage(ADMIN_RET_REJECT);
				} else {
					myHandler.sendEmptyMessage(GET_CODE_FAILED);
				}
			}
		});
	}

	/**
	 * Checks code and both passwords as RegisterActivity and ModifyPasswdActivity do, then changes
	 * the password of phoneNum by the code.
	 */
	private void modifyPassword() {
		if (TextUtils.isEmpty(verifyCode.getText().toString())) {
			ToastUtils.showToast(getResources().getString(R.string.please_input_authcode));
			return;
		} else if (!StringUtil.isPasswd(newPassword.getText().toString(), true)
				|| !StringUtil.isPasswd(newPasswordAgain.getText().toString(), true)) {
			return;
		} else if (!StringUtil.isSamePassowrd(newPassword.getText().toString(), newPasswordAgain.getText().toString())) {
			return;
		} else if (!isConnect()) {
			return;
		}
		ModifyPasswordParam param = new ModifyPasswordParam(false);
		param.setUserName(phoneNum);
		param.setVerifyCode(verifyCode.getText().toString());
		param.setNewPassword(newPassword.getText().toString());
		Service.getInstance().modifyPassword(param, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				byte result = ((ModifyPasswordResult) serviceResult).getResult();
				if (result == ModifyPasswordResult.OK) {
					myHandler.sendEmptyMessage(MODIFY_SUCCESS);
				} else if (result == ModifyPasswordResult.OLD_PASSWORD_OR_VERIFY_CODE_ERROR) {
					myHandler.sendEmptyMessage(MODIFY_CODE_ERROR);
				} else if (result == ModifyPasswordResult.VERIFY_CODE_INVALID) {
					myHandler.sendEmptyMessage(MODIFY_CODE_INVALID);
				} else {
					myHandler.sendEmptyMessage(MODIFY_FAILED);
				}
			}
		});
	}

	private void startVerifyCodeTimer() {
		verifyCodeTimer = new VerifyCodeTimer(verifyCodeBtn);
		verifyCodeTimer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (verifyCodeTimer != null) {
			verifyCodeTimer.cancel();
			verifyCodeTimer = null;
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<ForgetStepTwoActivity> mainActivityReference;

		public MyHandler(ForgetStepTwoActivity activity) {
			mainActivityReference = new WeakReference<ForgetStepTwoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ForgetStepTwoActivity curActivity = mainActivityReference.get();
			if (curActivity == null) {
				return;
			}
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				curActivity.startVerifyCodeTimer();
				curActivity.showToast(curActivity.getResources().getString(R.string.authcode_has_send));
				break;
			case GET_CODE_FAILED:
				curActivity.showToast(curActivity.getResources().getString(R.string.authcode_send_error));
				break;
			case ADMIN_RET_REJECT:
				curActivity.showToast(curActivity.getResources().getString(R.string.admin_ret_reject));
				break;
			case MODIFY_SUCCESS:
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_success));
				curActivity.startActivity(new Intent(curActivity, LoginActivity.class));
				curActivity.finish();
				break;
			case MODIFY_CODE_ERROR:
				curActivity.showToast(curActivity.getResources().getString(R.string.authcode_error));
				break;
			case MODIFY_CODE_INVALID:
				curActivity.showToast(curActivity.getResources().getString(R.string.authcode_invalid));
				break;
			case MODIFY_FAILED:
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));
				break;
			default:
				break;
			}
		}
	}
}
