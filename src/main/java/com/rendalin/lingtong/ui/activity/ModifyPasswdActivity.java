/*
 * Changes the user's login password. The complete button validates the old password, the new one
 * and its repetition, and stops on the first bad field or on a mismatch between the two new
 * entries. A valid form is sent to the service, and the reply code is posted as a message to a
 * weakly referencing handler. On success the handler opens the login screen, logs out, deletes the
 * current user and closes this screen; other replies only show a toast.
 */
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
import com.torneto.service.service.param.ModifyPasswordParam;
import com.torneto.service.service.result.ModifyPasswordResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 修改用户登录密码
 * 
 */

@ContentView(R.layout.activity_modify_user_passwd)
public class ModifyPasswdActivity extends TitleViewActivity {

	@ViewInject(R.id.et_passwd_old)
	private EditText oldPassword;
	@ViewInject(R.id.et_passwd_new)
	private EditText newPassword;
	@ViewInject(R.id.et_passwd_again)
	private EditText newPasswordAgain;
	@ViewInject(R.id.complete)
	private Button complete;
	
	/**
	 * Holds the activity through a weak reference, so a late reply does not keep a closed screen
	 * in memory.
	 */
	private MyHandler myHandler = new MyHandler(this);
	
	/**
	 * Message codes chosen from the service result in modifyPassowrd and read by MyHandler.
	 */
	private static final int MODIFY_PASSWORD_SUCCESS = 1000;
	private static final int MODIFY_PASSWORD_FAILED = 1001;
	private static final int MODIFY_PASSWORD_WRONG = 1002;

	@OnClick({ R.id.complete })
	private void onClick(View view) {

		switch (view.getId()) {
		case R.id.complete:
			modifyPassowrd();
			break;
		}

	}

	/**
	 * Order: the login screen is started first, then the server session is ended and the stored
	 * current user deleted, and only then does this screen finish.
	 */
	private void modifySuccess() {

		ToastUtils.showToast(getResources().getString(R.string.modify_success));
		Intent intent = new Intent(ModifyPasswdActivity.this,LoginActivity.class);
		startActivity(intent);
		Service.getInstance().logoutServer();
		Service.getInstance().getUserDataManager().delCurrentUser();
		this.finish();
	}

	@Override
	public void init() {
		initTitleBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitleBar() {

		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(
				R.string.modify_password_hint));
	}

	protected void modifyPassowrd() {

		// Each field is checked with StringUtil.isPasswd in turn and the method stops at the first
		// field that fails, so only that one check is made.
		if (!StringUtil.isPasswd(oldPassword.getText().toString(), true)) {
			return;
		} else if (!StringUtil.isPasswd(newPassword.getText().toString(),true)) {
			return;
		} else if (!StringUtil.isPasswd(newPasswordAgain.getText().toString(),true)) {
			return;
		} else if (!TextUtils.equals(newPassword.getText().toString(), newPasswordAgain.getText().toString()))
		{
			ToastUtils.showToast(getResources().getString(R.string.password_disaffinity_hint));
			return;
		}
		ModifyPasswordParam modifyPasswordParam = new ModifyPasswordParam(true);
		modifyPasswordParam.setOldPassword(oldPassword.getText().toString());
		modifyPasswordParam.setNewPassword(newPassword.getText().toString());

		Service.getInstance().modifyPassword(modifyPasswordParam,new ServiceResultProcessor() {
			      
			@Override
			public void process(ServiceResult serviceResult) {
				ModifyPasswordResult modifyPasswordResult = (ModifyPasswordResult) serviceResult;
				// Result 20 is handled as success, 21 as a wrong old password, and every other
				// value as a general failure.
				if (modifyPasswordResult.getResult() != 20) {
					if(modifyPasswordResult.getResult() == 21){
						sendMessage(MODIFY_PASSWORD_WRONG);
					}else{
						sendMessage(MODIFY_PASSWORD_FAILED);
					}
				} else {
					sendMessage(MODIFY_PASSWORD_SUCCESS);
				}
			}
		});
		
	}

	private void sendMessage(int what){
		
		// The message comes from myHandler's pool and is delivered to myHandler, so the UI
		// response runs on the handler's thread.
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
		
	}
	
	private static class MyHandler extends Handler {
		
		private final WeakReference<ModifyPasswdActivity> mainActivityReference;
		public MyHandler(ModifyPasswdActivity activity) {
			mainActivityReference = new WeakReference<ModifyPasswdActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// The activity may already have been collected; in that case the result is dropped.
			ModifyPasswdActivity curActivity = mainActivityReference.get();
			if (null == curActivity) {
				return;
			}
			switch (msg.what) {
			case MODIFY_PASSWORD_SUCCESS:
				curActivity.modifySuccess();
				break;
			case MODIFY_PASSWORD_FAILED:
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));		
				break;
			case MODIFY_PASSWORD_WRONG:
				curActivity.showToast(curActivity.getResources().getString(R.string.old_password_wrong_hint));	
				break;
			}

		}
	}

}
