/*
 * Lets the user of a third-party account either bind it to an existing account or register a new
 * one. If the intent supplies type and uid and the user identity is known, it binds straight away.
 * A result of 0 logs out and opens the login screen; the other listed codes show a toast and log
 * out. Otherwise the two buttons forward type and uid to the login or register screen.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.ThirdPartBindResult;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.util.Set;

@ContentView(R.layout.activity_third_part_bind_or_register)
public class ThirdPartBindOrRegisterActivity extends TitleViewActivity {

	private static final String TAG = "ThirdPartBindOrRegister";
	
	@ViewInject(R.id.thirdpartbind)
	private TextView thirdPartBind;
	
	@ViewInject(R.id.thirdpartregister)
	private TextView thirdPartRegister;
	
	/**
	 * type stays -1 and uid null unless both extras are present.
	 */
	private byte type = -1;
	private String uid;
	
	@Override
	public void init() {
		initIntent();
		initStatus();
		initTitle();
	}

	private void initIntent() {
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")
				&& getIntent().getExtras().containsKey("uid")) {
			type = getIntent().getExtras().getByte("type");
			uid = getIntent().getExtras().getString("uid");
		}
	}
	
	private void initStatus() {
		// The bind request is sent only when a user identity is known and uid came from the
		// intent; the uid length is sent as a short together with the string.
		if (UserIdentity.UNKNOWN != Service.getInstance().getUserIdentity() && uid != null) {
			showProgressDialog(getResources().getString(R.string.binding_), false);
			//第三方账号绑定
			Service.getInstance().thirdPartBind((byte)1, type, (short)uid.length(), uid, new ServiceResultProcessor() {
				
				@Override
				public void process(ServiceResult serviceResult) {
					// The progress dialog is dismissed before the result type is checked, so it
					// closes even for unexpected results.
					dimissProgress();
					if (serviceResult instanceof ThirdPartBindResult) {
						ThirdPartBindResult result = (ThirdPartBindResult)serviceResult;
						// Only code 0 leaves this screen. Codes 1 to 4 and 255 show a toast and
						// log out but keep it open, and any other code does nothing more.
						if (result.getResult() == 0) {//绑定成功
							logout();
							startActivity(new Intent(ThirdPartBindOrRegisterActivity.this, LoginActivity.class));
							finish();
						} else if (1 == result.getResult()) {//该用户该第三方平台已经被其他账号绑定
							ToastUtils.showToast(ThirdPartBindOrRegisterActivity.this.getResources().getString(R.string.thirdpartappbinded));
							logout();
							Logger.verbose(TAG,"THIRDPARTAPPBINDED");
						} else if (2 == result.getResult()) {//该用户已经和其他第三方登录绑定
							ToastUtils.showToast(ThirdPartBindOrRegisterActivity.this.getResources().getString(R.string.accountbinded));
							logout();
							Logger.verbose(TAG,"SUCCACCOUNTBINDEDESS");
						} else if (3 == result.getResult()) {//恶意绑定
							ToastUtils.showToast(ThirdPartBindOrRegisterActivity.this.getResources().getString(R.string.rebinded));
							logout();
						} else if (4 == result.getResult()) {//没有之前或当前绑定
							ToastUtils.showToast(ThirdPartBindOrRegisterActivity.this.getResources().getString(R.string.nobinded));
							logout();
						} else if (255 == result.getResult()) {//其他错误
							ToastUtils.showToast(ThirdPartBindOrRegisterActivity.this.getResources().getString(R.string.error_binded));
							logout();
						}
					}
				}
			});
		}
	}
	
	private void initTitle() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.thirdpart));
	}
	
	@OnClick({R.id.thirdpartbind, R.id.thirdpartregister})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.thirdpartbind:
			// The from extra tells LoginActivity where the request came from, and type and uid are
			// passed on unchanged.
			startActivity(new Intent(this, LoginActivity.class)
			.putExtra("from", "ThirdPartBindOrRegisterActivity")
			.putExtra("type", type)
			.putExtra("uid", uid));
			// Bind finishes this screen, while register leaves it on the back stack.
			finish();
			break;
		case R.id.thirdpartregister:
			startActivity(new Intent(this, ThirdPartRegisterActivity.class).putExtra("type", type).putExtra("uid", uid));
			break;
		}
	}
	
	private void logout() {
		// Logs out of the server, deletes the local current user, then updates the JPush alias;
		// the callback logs the same message whatever result it gets.
		Service.getInstance().logoutServer();
		//断开服务器后删除本地user
		Service.getInstance().getUserDataManager().delCurrentUser();
		JPushInterface.setAlias(this, "", new TagAliasCallback() {
			@Override
			public void gotResult(int i, String s, Set<String> set) {
				Logger.log("UserInfoActivity delete alias success");
			}
		});
	}
}
