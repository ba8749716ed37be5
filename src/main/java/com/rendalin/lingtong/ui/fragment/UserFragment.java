/*
 * Shows the signed-in user's profile card (nickname, VIP badge, avatar and online/offline label)
 * and the app version with an upgrade hint, and sends taps on menu rows to other screens. On
 * resume it registers a UserDataUpdateEvent processor, reads the current user data and identity
 * from the Service singleton, and refreshes the version row. On pause it deregisters that
 * processor. Data updates and identity changes are posted as messages to MyHandler, which calls
 * back into the fragment, so view updates run on that handler's looper. Rows that need an account
 * send a user whose identity is UNKNOWN to the login screen instead.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.event.UserDataUpdateEvent;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.AboutMplanetActivity;
import com.rendalin.lingtong.ui.activity.OfflineMapActivity;
import com.rendalin.lingtong.ui.activity.SettingByUpdateActivity;
import com.rendalin.lingtong.ui.activity.TermPackageManagerActivity;
import com.rendalin.lingtong.ui.activity.UserInfoActivity;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.share.ShareManager;
import com.rendalin.lingtong.ui.start.LoginActivity;
import com.rendalin.lingtong.ui.view.CircularImage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class UserFragment extends BaseFragment implements FragmentTransListener{

	/**
	 * Message codes handled by MyHandler. For REFRESH_USER_DATA, msg.obj holds a UserData; for
	 * REFRESH_USER_IDENTITY, it holds a Boolean.
	 */
	private static final int REFRESH_USER_DATA=1000;//刷新用户数据
	private static final int REFRESH_USER_IDENTITY=1001;

	@ViewInject(R.id.online)
	private TextView online;
	@ViewInject(R.id.offline)
	private TextView offline;
	@ViewInject(R.id.nick_name)
	private TextView nickName;
	@ViewInject(R.id.integral)
	private TextView integral;
	@ViewInject(R.id.vip_level)
	private TextView vipLevel;
	@ViewInject(R.id.header_img)
	private CircularImage headerImg;
	@ViewInject(R.id.new_hint)
	private ImageView newHint;
	@ViewInject(R.id.app_version)
	private TextView appVersion;

	/**
	 * Created along with the fragment, so it is bound to the looper of the thread that constructs
	 * the fragment.
	 */
	private MyHandler myHandler = new MyHandler(this);

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * fragment alive. Once the fragment has been collected, messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<UserFragment> mainActivityReference;

		public MyHandler(UserFragment activity) {
			this.mainActivityReference = new WeakReference<UserFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			UserFragment activity = mainActivityReference.get();

			if (activity != null) {
				switch (msg.what) {
					case REFRESH_USER_DATA:
						final UserData refreshUserDataMsg = (UserData) msg.obj;
						activity.refreshUserData(refreshUserDataMsg);
						break;
					case REFRESH_USER_IDENTITY:
						final boolean isOnline = (Boolean) msg.obj;
						activity.refreshUserIdentity(isOnline);
						break;
					// Code 10000 carries toast text; shareApp sends it with the share error
					// string.
					case 10000:
						final String textInfo = msg.obj.toString();
						activity.showToast(textInfo);
						break;
				}
			}
		}
	}

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_user, container, false);
	}

	@Override
	public void init(View view) {

	}

	/**
	 * The ids are raw resource values. Any clicked id not matched by a case below falls to the
	 * default branch, which opens the app version flow.
	 */
	@OnClick({2131624112, 2131624002, 2131624055, 2131623939, 2131624083, 2131623936, 2131624057})
	private void onClick(View view){
		switch (view.getId()) {
			case R.id.user_info_layout:
				checkUserInfo();
				break;

			case R.id.offline_map:
				checkOfflineMap();
				break;

			case R.id.about:
				checkAbout();
				break;

			case R.id.local_term_version:
				checkTermVersionInfo();
				break;

			case R.id.online_customer_service:
				onlineCustomerService();
				break;

			case R.id.share_app:
				shareApp();
				break;

			default:
				checkAppVersion();
				break;
		}
	}

	/**
	 * Skipped when the data is null or the fragment is not visible. An update that arrives while
	 * the fragment is hidden is lost until the next onResume reads the data again.
	 */
	private void refreshUserData(UserData userData) {
		if(userData != null && isVisible()){
			final String nickNameText = userData.getNickname();
			nickName.setText(nickNameText);

			final boolean isVipText = userData.isVip();
			if(isVipText){
				vipLevel.setVisibility(View.VISIBLE);
			}else{
				vipLevel.setVisibility(View.GONE);
			}
			// The points field is hidden whatever the data holds.
			integral.setVisibility(View.GONE);

			// Falls back to the default head drawable when there is no file, the file does not
			// exist, or decoding returns null.
			Bitmap userIcon = null;
			File headPortraitFile = userData.getHeadPortraitFile();
			if(headPortraitFile != null && headPortraitFile.exists()){
				String headPortraitPath = headPortraitFile.getAbsolutePath();
				userIcon = BitmapFactory.decodeFile(headPortraitPath);
			}

			if(userIcon != null){
				headerImg.setImageBitmap(userIcon);
			}else {
				headerImg.setImageResource(R.drawable.icon_default_head);
			}
		}
	}

	/**
	 * Exactly one of the two labels is visible: true shows the online label, false shows the
	 * offline one.
	 */
	private void refreshUserIdentity(boolean isOnline) {
		online.setVisibility(isOnline?View.VISIBLE:View.GONE);
		offline.setVisibility(isOnline?View.GONE:View.VISIBLE);
	}

	/**
	 * A null argument means the identity is read from the Service. Only ONLINE counts as online;
	 * OFFLINE and UNKNOWN both show the offline label. The result goes through the handler instead
	 * of touching the views directly.
	 */
	private void refreshUserIdentity(UserIdentity tmp) {
		if(tmp == null){
			tmp = Service.getInstance().getUserIdentity();
		}
		final UserIdentity userIdentity = tmp;
		final boolean isOnline = (userIdentity == UserIdentity.ONLINE);

		Message msg = myHandler.obtainMessage();
		msg.what = REFRESH_USER_IDENTITY;
		msg.obj = isOnline;
		msg.sendToTarget();
	}

	/**
	 * Posts to MyHandler, so handleMessage runs on its looper and not on the caller's thread.
	 */
	private void sendMessage(int what, Object data) {
		Message message = myHandler.obtainMessage();
		message.what = what;
		message.obj = data;
		message.sendToTarget();
	}
	private void onlineCustomerService() {
		// Opens the chat link with ACTION_VIEW only when a particular package is installed;
		// otherwise it shows the no_qq_hint string.
		if (isQQAvailable(getActivity().getApplicationContext())) {
			String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=100000000&version=1&src_type=web";
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(qqUrl)));
		}else {
			showToast(this.getResources().getString(R.string.no_qq_hint));
		}
	}
	/**
	 * Scans every installed package for an exact package-name match. Returns false when the list
	 * is empty.
	 */
	private boolean isQQAvailable(Context context){
		final PackageManager mPackageManager = context.getPackageManager();
		List<PackageInfo> pinfo = mPackageManager.getInstalledPackages(0);
		for ( int i = 0; i < pinfo.size(); i++ )
		{
			if(pinfo.get(i).packageName.equals("com.tencent.mobileqq"))
				return true;
		}
		return false;

	}

	private void checkAbout() {
		Intent searchIntent = new Intent(getActivity(), AboutMplanetActivity.class);
		startActivity(searchIntent);
	}

	/**
	 * Any exception from sharing is logged and turned into a toast through message code 10000.
	 */
	private void shareApp() {
		try {
			ShareManager shareManager = new ShareManager();
			shareManager.shareApp(getActivity());
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(10000, getResources().getString(R.string.share_error));
		}
	}

	private void checkAppVersion() {
		if(checkIdentityIsUnknow()){
			Intent loginAtv = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginAtv);
		}else{
			// Sent as the isTermUpgrade extra, and always false from this screen.
			boolean isTermUpgrade = false;
			Intent appUpgradeActivity = new Intent(getActivity(), SettingByUpdateActivity.class);
			appUpgradeActivity.putExtra("isTermUpgrade", isTermUpgrade);
			startActivity(appUpgradeActivity);
		}
	}

	private void checkOfflineMap() {
		Intent offlineMapActivity = new Intent(getActivity(), OfflineMapActivity.class);
		startActivity(offlineMapActivity);
	}

	private void checkTermVersionInfo() {
		if(checkIdentityIsUnknow()){
			Intent loginAtv = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginAtv);
		}else{
			Intent termPackageManagerActivity = new Intent(getActivity(), TermPackageManagerActivity.class);
			startActivity(termPackageManagerActivity);
		}
	}

	private void checkUserInfo() {
		if(checkIdentityIsUnknow()){
			Intent loginAtv = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginAtv);
		}else{
			Intent userInfoActivity = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(userInfoActivity);
		}
	}

	/**
	 * Ignored when the event is null or the fragment is hidden. A null identity inside the event
	 * falls back to the Service's identity.
	 */
	@Override
	public void transferEvent(FragmentTransEvent fragmentTransEvent) {
		if(fragmentTransEvent != null && isVisible()){
			UserIdentity userIdentity = fragmentTransEvent.getUserIdentity();
			refreshUserIdentity(userIdentity);

			refreshAppVersion();
		}
	}

	/**
	 * Shows the new_hint badge when the upgrade manager reports an upgrade. The stored version
	 * name gets a V prefix, so 1.2.0 becomes V1.2.0.
	 */
	private void refreshAppVersion() {
		final boolean needUpgrade = Service.getInstance().getAppUpgradeManager().isNeedUpgrade();
		newHint.setVisibility(needUpgrade ? View.VISIBLE : View.GONE);

		final String version = APPSPManager.getAppVersionName();
		final String versionContent = "V" + version;
		appVersion.setText(versionContent);
	}

	//------lifecycle-------
	@Override
	public void onResume() {
		super.onResume();
		// This registration and the matching deregistration in onPause bracket the visible period.
		// The direct reads that follow pick up changes made while the fragment was paused.
		registerUserInfoProcessor();
		checkUserData();
		refreshUserIdentity(null);
		refreshAppVersion();
	}

	@Override
	public void onPause() {
		super.onPause();

		final Service service = Service.getInstance();
		// Removes the processor by its event class, undoing registerUserInfoProcessor.
		service.deRegisterServiceEventProcessor(UserDataUpdateEvent.class);
	}

	private void checkUserData() {
		final UserData userData = Service.getInstance().getUserData();
		refreshUserData(userData);
	}

	private void registerUserInfoProcessor() {
		// The processor does no view work itself; it forwards the event's user data to MyHandler
		// as a REFRESH_USER_DATA message.
		Service.getInstance().registerServiceEventProcessor(UserDataUpdateEvent.class, new ServiceEventProcessor() {
			@Override
			public void process(ServiceEvent evt) {
				UserDataUpdateEvent userDataUpdateEvent = (UserDataUpdateEvent) evt;
				if (userDataUpdateEvent != null) {

					sendMessage(REFRESH_USER_DATA, userDataUpdateEvent.getUserData());

				}
			}

			@Override
			public Class<? extends ServiceEvent> expectedEventType() {
				return UserDataUpdateEvent.class;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True only for UNKNOWN; OFFLINE and ONLINE both count as a known user.
	 */
	private boolean checkIdentityIsUnknow() {
		final UserIdentity userIdentity = Service.getInstance().getUserIdentity();
		return userIdentity == UserIdentity.UNKNOWN;
	}
}
