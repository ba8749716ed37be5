/*
 * Registers a new account linked to a third-party login, using the phone number, SMS code,
 * nickname and a password entered twice, plus the `type` and `uid` read from the launching Intent.
 * Clicks arrive through `onClick`: the code button asks the service for an SMS code, and the
 * confirm button checks the form and submits a `ThirdPartRegisterData`. The service callbacks
 * never touch views themselves; they post message codes to one of two Handlers, which show toasts,
 * start the resend countdown or move on to `LoginActivity`. `init` must have run before a register
 * reply arrives, since it creates `viewHandler`.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.UserType;
import com.torneto.service.service.data.ThirdPartRegisterData;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.result.GetVerifyCodeResult;
import com.torneto.service.service.result.ThirdPartRegisterResult;
import com.torneto.service.util.NetUtil;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.AppManager;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;

/**
 * <p>
 * 注册
 * </p>
 * 
 */
@ContentView(R.layout.activity_third_part_register)
public class ThirdPartRegisterActivity extends TitleViewActivity {

	/**
	 * Codes 1000–1004 are posted to and read by `myHandler`; codes 1005–1009 go to `ViewHandler`.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = "ThirdPartRegister";
	// 获取验证码成功
	private static final int GET_VERIFY_CODE_SUCCESS = 1000;
	// 获取验证码失败
	private static final int GET_VERIFY_CODE_FAILED = 1001;
	// 验证码错误
	private static final int SUBMIT_VERIFY_CODE_ERROR = 1002;
	// 提交成功
	private static final int SUBMIT_SUCCESS = 1003;
	// 提交失败
	private static final int SUBMIT_FAILED = 1004;
	//注册成功
	private static final int SUCCESS = 1005;
	//昵称重复
	private static final int USERNAMEEXIST = 1006;
	//验证码错误
	private static final int MESSAGECODEERROR = 1007;
	//验证码失效
	private static final int MESSAGECODEINVALID = 1008;
	//该QQ或微信号被其他账号绑定
	private static final int BINDEDBYOTHER = 1009;
	
	@ViewInject(R.id.et_register_nickname)
	private EditText nickname;
	@ViewInject(R.id.et_register_passwd)
	private EditText password;
	@ViewInject(R.id.et_register_passwd_again)
	private EditText twicePassword;
	@ViewInject(R.id.show1)
	private ImageButton show1;
	@ViewInject(R.id.show2)
	private ImageButton show2;
	@ViewInject(R.id.phone_number)
	private EditText telNumber;
	@ViewInject(R.id.et_input_code)
	private EditText messageCode;
	@ViewInject(R.id.btn_get_code)
	private Button authCode;

	private AutocodeTimer autocodeTimer;
	private ViewHandler viewHandler;
	/**
	 * Keeps -1 and `uid` stays null when either Intent extra is missing; with a null `uid`,
	 * `registerByThirdPart` refuses to submit.
	 */
	private byte type = -1;
	private String uid;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses the inherited progress dialog for every message, whatever the outcome.
			if (null != pDialog) {
				pDialog.cancel();
			}
			switch (msg.what) {
			case GET_VERIFY_CODE_SUCCESS:
				// Sets 60000 ms in total with 1000 ms ticks, so the button stays disabled for
				// about a minute while `onTick` relabels it every second.
				autocodeTimer = new AutocodeTimer(60000, 1000);
				autocodeTimer.start();
				authCode.setEnabled(false);
				ToastUtils.showToast(getResources().getString(R.string.authcode_has_send));
				break;

			case GET_VERIFY_CODE_FAILED:
				ToastUtils.showToast(getResources().getString(R.string.authcode_send_failed));
				break;

			case SUBMIT_VERIFY_CODE_ERROR:
				ToastUtils.showToast(getResources().getString(R.string.authcode_error));
				break;

			case SUBMIT_SUCCESS:
				showToast(getResources().getString(R.string.modify_success));
				// 跳转到登录页面
				startActivity(new Intent(ThirdPartRegisterActivity.this, LoginActivity.class));
				// 销毁该activity
				finish();
				break;
			case SUBMIT_FAILED:
				// 有提示信息
				showToast(getResources().getString(R.string.modify_failed));
				break;
			case 21:
				ToastUtils.showToast(getResources().getString(R.string.old_password_or_code_wrong));
				break;
			case 22:
				ToastUtils.showToast(getResources().getString(R.string.code_invalid));
				break;
			default:
				break;

			}
		}
	};

	@Override
	public void init() {
		// Creates the handler only once, so repeated `init` calls reuse the same instance.
		if (null == viewHandler) {
			viewHandler = new ViewHandler();
		}
		initIntent();
		initTitle();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so `onTick`/`onFinish` don't update the button after the activity is
		// gone.
		if (null != autocodeTimer) {
			autocodeTimer.cancel();
		}
		super.onDestroy();
	}

	private void initIntent() {
		// Reads neither value unless both keys are present, so `type` and `uid` are always set
		// together.
		if (null != getIntent() && null != getIntent().getExtras()) {
			if (getIntent().getExtras().containsKey("type")
					&& getIntent().getExtras().containsKey("uid")) {
				type = getIntent().getExtras().getByte("type");
				uid = getIntent().getExtras().getString("uid");
			}
		}
	}

	private void initTitle() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.thirdpartregister));
	}

	/**
	 * The xUtils annotation binds these four view ids to this method; `show1` and `show2` toggle
	 * their own password fields independently.
	 */
	@OnClick({ R.id.show1, R.id.show2, R.id.btn_get_code, R.id.btn_comfirm })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_get_code:
			getAuthcode();
			break;
		case R.id.btn_comfirm:
			registerByThirdPart();
			break;
		case R.id.show1:
			modifyPwdShowMode1(show1);
			break;
		case R.id.show2:
			modifyPwdShowMode2(show2);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the register reply codes posted from the service callback into UI actions on the
	 * handler's thread.
	 */
	class ViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				
				// Closes the bind-or-register screen if it is still open; any exception is
				// swallowed so the jump to login still happens.
				try {
					AppManager.getAppManager().finishActivity(ThirdPartBindOrRegisterActivity.class);
				} catch (Exception e) {
				}
				
				startActivity(new Intent(ThirdPartRegisterActivity.this, LoginActivity.class));
				finish();
				break;
			case USERNAMEEXIST:
				showToast(getResources().getString(R.string.thirdpart_register_nickname_exist));
				break;
			case MESSAGECODEERROR:
				showToast(getResources().getString(R.string.thirdpart_register_code_error));
				break;
			case MESSAGECODEINVALID:
				showToast(getResources().getString(R.string.thirdpart_register_code_invalid));
				break;
			case BINDEDBYOTHER:
				showToast(getResources().getString(R.string.thirdpart_register_binded_by_other));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Closes the keyboard on every field, then checks the network, phone number, code, both
	 * passwords (each valid and equal), nickname and `uid` in turn. Only a missing network or an
	 * empty code shows a toast here; the other failed checks return silently from this method.
	 */
	private void registerByThirdPart() {
		CommonUtils.closeKeyboard(getApplicationContext(), telNumber);
		CommonUtils.closeKeyboard(getApplicationContext(), messageCode);
		CommonUtils.closeKeyboard(getApplicationContext(), password);
		CommonUtils.closeKeyboard(getApplicationContext(), twicePassword);
		CommonUtils.closeKeyboard(getApplicationContext(), nickname);
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			showToast(getResources().getString(R.string.check_the_network_connection));
		} else {
			String account = telNumber.getText().toString();
			boolean isCorrect = StringUtil.isPhoneCorrect(account, true);
			if (isCorrect) {
				if (TextUtils.isEmpty(messageCode.getText().toString())) {
					ToastUtils.showToast(getResources().getString(R.string.please_input_authcode));
				} else if (StringUtil.isPasswd(password.getText().toString(), true)
						&& StringUtil.isPasswd(twicePassword.getText().toString(), true)
						&& StringUtil.isSamePassowrd(password.getText().toString(),
								twicePassword.getText().toString())
						&& !StringUtil.isEmpty(nickname.getText().toString()) && null != uid) {
					ThirdPartRegisterData registerData = new ThirdPartRegisterData();
					registerData.setUsername(telNumber.getText().toString());
					registerData.setPassword(password.getText().toString());
					registerData.setNickname(nickname.getText().toString());
					registerData.setMessageCode(messageCode.getText().toString());
					// Group id comes from the service's current user type, not from anything on
					// this screen.
					registerData.setGroupId(UserType.toInt(Service.getInstance()
							.getUserType()));
					registerData.setType(type);
					// Length is the uid's character count cast to short, e.g. a 28-character uid
					// gives 28; a uid longer than 32767 characters would wrap.
					registerData.setLength((short) uid.length());
					registerData.setUid(uid);
					Service.getInstance().thirdPartRegister(registerData,
							new ServiceResultProcessor() {
								@Override
								public void process(ServiceResult serviceResult) {
									// A result of any other type, or a result code outside 0–4,
									// posts nothing, so the user gets no feedback.
									if (serviceResult instanceof ThirdPartRegisterResult) {
										ThirdPartRegisterResult
												mThirdPartRegisterResult = (ThirdPartRegisterResult) serviceResult;
										// Maps result 0→SUCCESS, 1→USERNAMEEXIST,
										// 2→MESSAGECODEERROR, 3→MESSAGECODEINVALID,
										// 4→BINDEDBYOTHER.
										if (0 == mThirdPartRegisterResult.getResult()) {
											// 注册成功
											viewHandler.sendEmptyMessage(SUCCESS);
										} else if (1 == mThirdPartRegisterResult.getResult()) {
											viewHandler.sendEmptyMessage(USERNAMEEXIST);
										} else if (2 == mThirdPartRegisterResult.getResult()) {
											viewHandler.sendEmptyMessage(MESSAGECODEERROR);
										} else if (3 == mThirdPartRegisterResult.getResult()) {
											viewHandler.sendEmptyMessage(MESSAGECODEINVALID);
										} else if (4 == mThirdPartRegisterResult.getResult()) {
											viewHandler.sendEmptyMessage(BINDEDBYOTHER);
										}
									}
								}
							});

				}
			}
		}
	}

	/**
	 * Drives the resend label on `authCode`; it is created and started only after a successful
	 * code request.
	 */
	class AutocodeTimer extends CountDownTimer {

		public AutocodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label and re-enables the button so another code can be requested.
			authCode.setText("重新获取");
			authCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds by integer division, e.g. 45300 ms left gives 45.
			authCode.setText(Html.fromHtml("<font color=" + getResources().getColor(R.color.blue_normal)+ ">" + millisUntilFinished / 1000 + "秒</font>后重新获取"));
		}

	}

	/**
	 * An invalid phone number sends no request, and this method shows no toast for it.
	 */
	private void getAuthcode() {
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			showToast(getResources().getString(R.string.check_the_network_connection));
		} else {
			boolean isCorrect = StringUtil.isPhoneCorrect(telNumber.getText().toString(), true);
			if (isCorrect) {
				getVerifyCode();
			}
		}
	}

	private void getVerifyCode() {
		Service service = Service.getInstance();
		GetVerifyCodeParam param = new GetVerifyCodeParam();
		param.setPhoneNum(telNumber.getText().toString());
		service.getVerifyCode(param, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				// The cast assumes the service always answers with a `GetVerifyCodeResult`; 20
				// posts success, 21 posts failure, and any other code posts nothing.
				GetVerifyCodeResult result = (GetVerifyCodeResult) serviceResult;
				int code = result.getResult();
				if (code == 20) {
					myHandler.sendEmptyMessage(GET_VERIFY_CODE_SUCCESS);
				} else if (code == 21) {
					myHandler.sendEmptyMessage(GET_VERIFY_CODE_FAILED);
				}

			}
		});

	}

	/**
	 * Swaps between hidden and visible text and sets the icon to match the new state; if the field
	 * has neither transformation, nothing changes.
	 */
	private void modifyPwdShowMode1(ImageButton view) {
		TransformationMethod method = password.getTransformationMethod();
		if (method instanceof HideReturnsTransformationMethod) {
			password.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 隐藏密码
			view.setImageResource(R.drawable.icon_hide_password);
		} else if (method instanceof PasswordTransformationMethod) {
			password.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示密码
			view.setImageResource(R.drawable.icon_show_password);
		}
	}

	/**
	 * Same toggle as `modifyPwdShowMode1`, applied to the repeat-password field.
	 */
	private void modifyPwdShowMode2(ImageButton view) {
		TransformationMethod method = twicePassword.getTransformationMethod();
		if (method instanceof HideReturnsTransformationMethod) {
			twicePassword.setTransformationMethod(PasswordTransformationMethod.getInstance()); // 隐藏密码
			view.setImageResource(R.drawable.icon_hide_password);
		} else if (method instanceof PasswordTransformationMethod) {
			twicePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); // 显示密码
			view.setImageResource(R.drawable.icon_show_password);
		}
	}
}
