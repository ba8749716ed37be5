package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.result.ChangeBindTelResult;
import com.torneto.service.service.result.GetVerifyCodeResult;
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
 * Changes the phone number the account is bound to: a code is sent to the new number, and the
 * number and code go to Service.changeBindTel. The number is the login name, so on success the user
 * is logged out and logs in again with the new number, as after a password change.
 */
@ContentView(R.layout.activity_change_bind_tel)
public class ChangeBindTelActivity extends TitleViewActivity {

	@ViewInject(R.id.et_change_tel_phone)
	private EditText phoneNum;
	@ViewInject(R.id.et_change_tel_code)
	private EditText verifyCode;
	@ViewInject(R.id.btn_change_tel_get_code)
	private Button verifyCodeBtn;

	private VerifyCodeTimer verifyCodeTimer;
	private MyHandler myHandler = new MyHandler(this);

	private static final int GET_CODE_SUCCESS = 1000;
	private static final int GET_CODE_FAILED = 1001;
	private static final int CHANGE_SUCCESS = 1002;
	private static final int CHANGE_FAILED = 1003;
	private static final int CHANGE_TEL_INVALID = 1004;

	@Override
	public void init() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.change_bind_tel_title));
	}

	@OnClick({R.id.btn_change_tel_get_code, R.id.btn_change_tel_complete})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_tel_get_code:
			if (StringUtil.isPhoneCorrect(phoneNum.getText().toString(), true) && isConnect()) {
				getVerifyCode();
			}
			break;
		case R.id.btn_change_tel_complete:
			changeBindTel();
			break;
		default:
			break;
		}
	}

	private void getVerifyCode() {
		GetVerifyCodeParam param = new GetVerifyCodeParam();
		param.setPhoneNum(phoneNum.getText().toString());
		Service.getInstance().getVerifyCode(param, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				// 20 means the code was sent, as for register and "forgot password".
				GetVerifyCodeResult result = (GetVerifyCodeResult) serviceResult;
				myHandler.sendEmptyMessage(result.getResult() == 20 ? GET_CODE_SUCCESS : GET_CODE_FAILED);
			}
		});
	}

	private void changeBindTel() {
		if (!StringUtil.isPhoneCorrect(phoneNum.getText().toString(), true)) {
			return;
		} else if (TextUtils.isEmpty(verifyCode.getText().toString())) {
			ToastUtils.showToast(getResources().getString(R.string.please_input_authcode));
			return;
		} else if (!isConnect()) {
			return;
		}
		Service.getInstance().changeBindTel(phoneNum.getText().toString(), verifyCode.getText().toString(),
				new ServiceResultProcessor() {
					@Override
					public void process(ServiceResult serviceResult) {
						byte result = ((ChangeBindTelResult) serviceResult).getResult();
						if (result == ChangeBindTelResult.SUCCESS) {
							myHandler.sendEmptyMessage(CHANGE_SUCCESS);
						} else if (result == ChangeBindTelResult.CODE_INVALID) {
							myHandler.sendEmptyMessage(CHANGE_TEL_INVALID);
						} else {
							myHandler.sendEmptyMessage(CHANGE_FAILED);
						}
					}
				});
	}

	/**
	 * Same end as ModifyPasswdActivity.modifySuccess: login screen, session ended, stored user
	 * deleted.
	 */
	private void changeSuccess() {
		ToastUtils.showToast(getResources().getString(R.string.modify_success));
		startActivity(new Intent(this, LoginActivity.class));
		Service.getInstance().logoutServer();
		Service.getInstance().getUserDataManager().delCurrentUser();
		finish();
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
		private final WeakReference<ChangeBindTelActivity> mainActivityReference;

		public MyHandler(ChangeBindTelActivity activity) {
			mainActivityReference = new WeakReference<ChangeBindTelActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangeBindTelActivity curActivity = mainActivityReference.get();
			if (curActivity == null) {
				return;
			}
			switch (msg.what) {
			case GET_CODE_SUCCESS:
				curActivity.startVerifyCodeTimer();
				curActivity.showToast(curActivity.getResources().getString(R.string.authcode_has_send));
				break;
			case GET_CODE_FAILED:
				curActivity.showToast(curActivity.getResources().getString(R.string.authcode_send_failed));
				break;
			case CHANGE_SUCCESS:
				curActivity.changeSuccess();
				break;
			case CHANGE_TEL_INVALID:
				curActivity.showToast(curActivity.getResources().getString(R.string.change_bind_tel_invalid));
				break;
			case CHANGE_FAILED:
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));
				break;
			default:
				break;
			}
		}
	}
}
