/*
 * Lets the user set a new Wi-Fi password. The complete button checks both fields and, if they
 * pass, sends the password through an asynchronous modifyWifiPassword call on the Service
 * singleton. The result callback does no UI work itself. It posts MODIFY_SUCCESS or MODIFY_FAILED
 * to MyHandler, which was built when the activity was constructed and so runs on the main thread.
 * The handler then shows either a failure toast or a confirmation dialog that leads back to
 * MainViewActivity.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifyWifiPasswordParam;
import com.torneto.service.service.result.ModifyWifiPasswordResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 修改wifi的密码
 * 
 */
@ContentView(R.layout.activity_modify_wifi_passwd)
public class ModifyWIFIPasswdActivity extends TitleViewActivity {

	@ViewInject(R.id.et_passwd_new)
	private EditText newPassword;
	
	@ViewInject(R.id.et_passwd_again)
	private EditText newPasswordAgain;
	
	@ViewInject(R.id.complete)
	private Button complete;
	
	/**
	 * Holds the activity only weakly, so a late service reply cannot keep a finished screen alive.
	 * Such replies are simply dropped once the activity is collected.
	 */
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Message codes known only to this activity and its handler; their values need only differ
	 * from each other.
	 */
	private static final int MODIFY_SUCCESS = 1000;
	private static final int MODIFY_FAILED = 1001;
	

	@Override
	public void init() {
		initTitleBar();
	}
	
	/**
	 * 
	 * 功能:修改成功
	 *
	 */
	private void modifySuccess() {
		// Called from MyHandler on the main thread. Pressing the dialog's confirm button opens
		// MainViewActivity and finishes this screen, so Back does not return here.
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.modify_wifi_password_success), getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(ModifyWIFIPasswdActivity.this, MainViewActivity.class);
				startActivity(intent);
				finish();
			}
		}, null, null);
	}
	
	@OnClick(R.id.complete)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.complete:
			modifyWiFiPassword();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.modify_password_hint));
	}
	
	/**
	 * 修改WiFi密码
	 */
	protected void modifyWiFiPassword() {
		
		String passwd_new = newPassword.getText().toString();
		String passwd_again = newPasswordAgain.getText().toString();
		
		// Both fields must pass StringUtil.isWifiPassword (with true as its flag). If either
		// fails, nothing further happens in this method, so any message to the user has to come
		// from that helper.
		if (StringUtil.isWifiPassword(passwd_new, true) && StringUtil.isWifiPassword(passwd_again, true)) {
			// Two valid but different entries, such as "abc12345" and "abc1234", stop here with a
			// toast and no request.
			if (!passwd_new.equals(passwd_again)) {
				ToastUtils.showToast(this.getResources().getString(R.string.password_disaffinity_hint));
			} else {
				CommonUtils.closeKeyboard(getApplicationContext(), newPassword);
				CommonUtils.closeKeyboard(getApplicationContext(), newPasswordAgain);
				
				ModifyWifiPasswordParam modifyPasswordParam = new ModifyWifiPasswordParam();
				// Reads newPassword again; this matches passwd_new because both reads happen in
				// the same click on the UI thread.
				modifyPasswordParam.setPassword(newPassword.getText().toString());
				Service.getInstance().modifyWifiPassword(modifyPasswordParam, new ServiceResultProcessor() {

					@Override
					public void process(ServiceResult serviceResult) {
						// The cast assumes the service answers this request with a
						// ModifyWifiPasswordResult. A result of 0 counts as success and any other
						// value as failure; only a message is sent from here.
						ModifyWifiPasswordResult modifyPasswordResult = (ModifyWifiPasswordResult) serviceResult;
						if (modifyPasswordResult.getResult() == 0) {
							myHandler.sendEmptyMessage(MODIFY_SUCCESS);
						}else{
							myHandler.sendEmptyMessage(MODIFY_FAILED);
						}
					}

				});
			}
		}
		
	}
	
	private static class MyHandler extends Handler {
		private final WeakReference<ModifyWIFIPasswdActivity> mainActivityReference; 
		
		public MyHandler(ModifyWIFIPasswdActivity activity) {
			mainActivityReference = new WeakReference<ModifyWIFIPasswdActivity>(activity);
		}
		
        @Override
        public void handleMessage(Message msg) {
        	// Null means the activity has already been collected, and the message is ignored.
        	ModifyWIFIPasswdActivity curActivity = mainActivityReference.get();
        	if (curActivity != null) {
        		switch(msg.what){
        		case MODIFY_FAILED:
        			//修改失败
        			curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));
        			break;
        		case MODIFY_SUCCESS:
        			//修改成功
        			curActivity.modifySuccess();
        			break;
        		default:
        			break;	
        		}
        		
        	}
        }
	}
	
}
