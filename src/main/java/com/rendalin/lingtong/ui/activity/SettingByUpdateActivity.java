/*
 * Shows the app version and the terminal firmware version on a settings screen, and lets the user
 * act on a pending upgrade of either. init reads an intent flag that decides which of the two rows
 * is visible, queries the terminal for its firmware version, and registers an upgrade event
 * processor with Service. onResume installs a terminal download listener and refreshes the hint
 * texts. Event callbacks, the download listener and the click threads post message codes to
 * myHandler, which changes the hint texts on the main thread. onDestroy removes the listener and
 * the event processor again.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.QueryFirmwareReq;
import com.torneto.service.net.msg.term.QueryFirmwareRsp;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.event.UpgradeEvent;
import com.torneto.service.service.upgrade.AppUpgradeManager;
import com.torneto.service.service.upgrade.DeviceDetail;
import com.torneto.service.service.upgrade.DownloadListener;
import com.torneto.service.service.upgrade.TermUpgradeManager;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.util.NotificationUtil;
import com.rendalin.lingtong.ui.util.OptionDialogUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.OptionDialog;

/**
 * 更新检查
 */
@ContentView(R.layout.activity_setting_by_update)
public class SettingByUpdateActivity extends TitleViewActivity {

	// 固件版本：
	@ViewInject(R.id.tv_term_version)
	private TextView termVersion;

	// app版本：
	@ViewInject(R.id.tv_app_version)
	private TextView appVersion;

	/**
	 * 新固件描述：
	 */
	@ViewInject(R.id.tv_term_version_hint)
	private TextView newTermVersionHint;

	/**
	 * 新app版本描述：
	 */
	@ViewInject(R.id.tv_app_version_hint)
	private TextView newAppVersionHint;

	/**
	 * Row for the app upgrade; a tap on it starts doAppUpgradeState.
	 */
	@ViewInject(R.id.ly_app)
	private RelativeLayout appLayout;

	/**
	 * Row for the terminal upgrade; a tap on it starts doTermUpgradeState.
	 */
	@ViewInject(R.id.ly_term)
	private RelativeLayout termLayout;

	/**
	 * Bound to the same view id as termLayout.
	 */
	@ViewInject(R.id.ly_term)
	private RelativeLayout termUpdate;

	/**
	 * Message codes for myHandler; each what value selects one branch of handleMessage.
	 */
	private final int UGPRADE_TYPE_APP_NEED_UPGRADE = 7;

	private final int UGPRADE_TYPE_APP_NEED_DOWNLOAD = 8;

	private final int UGPRADE_TYPE_APP_NEWEST = 9;

	private final int UGPRADE_TYPE_APP_DOWNLOADING = 10;

	private final int SHOW_TOAST = 11;

	private final int EVENT_APP_PACKAGE_DOWNLOAD = 12;

	private final int REFRESH_UI = 14;

	/**
	 * Copied from the "isTermUpgrade" intent extra in init (default false); true shows only the
	 * terminal row, false only the app row.
	 */
	private boolean isTermUpgrade = false;


	/**
	 * Created during field initialization without a Looper argument, so it is bound to the looper
	 * of the thread that constructs the activity, and its messages run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UGPRADE_TYPE_APP_NEED_UPGRADE: {
				newAppVersionHint.setText(getResources().getString(
						R.string.newest_version_has_download_hint));
			}
				break;
			case UGPRADE_TYPE_APP_NEED_DOWNLOAD: {
				newAppVersionHint.setText(getResources().getString(
						R.string.new_version_hint));
			}
				break;
			case UGPRADE_TYPE_APP_NEWEST: {
				newAppVersionHint.setText(getResources().getString(
						R.string.newest_version_hint));
			}
				break;
			case UGPRADE_TYPE_APP_DOWNLOADING: {
				// obj is the Boolean boxed by sendMessage(int, boolean): true shows the
				// downloading hint, false the new-version hint.
				boolean isAPPDownloading = (Boolean) msg.obj;
				newAppVersionHint
						.setText(isAPPDownloading ? getResources().getString(
								R.string.downloading_hint)
								: getResources().getString(
										R.string.new_version_hint));
			}
				break;
			case SHOW_TOAST:
				// obj comes from sendMessage(int, String); a null text shows no toast.
				Object object = msg.obj;
				if (object != null) {
					ToastUtils.showToast(object.toString());
				}
				break;
			case EVENT_APP_PACKAGE_DOWNLOAD:
				newAppVersionHint.setText(getResources().getString(
						R.string.downloading_hint));
				break;
			case REFRESH_UI:
				// Reruns both state checks, so both hints are rebuilt from the managers' current
				// state.
				refreshUI();
				break;
			default:
				break;
			}
		};
	};

	public boolean getUpdateManagerVisible() {
		// A null authority counts as not allowed.
		ExecutableAuthority authority = AuthorityManager
				.getInstance().canShowUpgradeTerminal();
		return authority == null ? false : authority.isExecutable();
	}

	@Override
	public void init() {
		Intent intent=getIntent();
		// Must be read before initView, which uses it to choose which row is visible.
		isTermUpgrade=intent.getBooleanExtra("isTermUpgrade", false);
		initTileBar();
		initView();

		registerUpgradeEventProcessor();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is installed again on each resume, and refreshUI picks up state changes
		// made while the screen was in the background.
		registerDownloadProcessor();
		refreshUI();
	}

	@Override
	protected void onDestroy() {
		// Removes the download listener and the UpgradeEvent processor registered by this
		// activity.
		Service.getInstance().getTermUpgradeManager()
				.setDownloadListener(null);
		Service.getInstance().deRegisterServiceEventProcessor(
				UpgradeEvent.class);
		super.onDestroy();
	}

	private void registerUpgradeEventProcessor() {
		Service.getInstance().registerServiceEventProcessor(
				UpgradeEvent.class, new ServiceEventProcessor() {

					@Override
					public void process(ServiceEvent event) {
						UpgradeEvent result = (UpgradeEvent) event;
						// An app download in progress only switches the app hint to downloading;
						// any other upgrade event rebuilds both hints. The null literal resolves
						// to the String overload of sendMessage, since a boolean cannot be null.
						if (result.isAppDownloading()) {
							sendMessage(EVENT_APP_PACKAGE_DOWNLOAD, null);
						} else {
							sendMessage(REFRESH_UI, null);
						}
					}

					@Override
					public Class<? extends ServiceEvent> expectedEventType() {
						return UpgradeEvent.class;
					}
				});
	}

	private void initView() {
		// Only one of the two rows is shown at a time.
		appLayout.setVisibility(isTermUpgrade?View.GONE:View.VISIBLE);
		termLayout.setVisibility(isTermUpgrade?View.VISIBLE:View.GONE);
		appVersion.setText("V" + APPSPManager.getAppVersionName());
		checkTermVersion();
	}

	private void checkTermVersion() {
		String version = "";
		// The request is sent on the calling thread, which is the main thread when reached from
		// init. A null or differently typed response leaves the text empty.
		MPlanetMessage rsp = Service.getInstance().sendReqToTerminal(
				new QueryFirmwareReq());
		if (rsp == null) {
			version = "";
		}

		if (rsp instanceof QueryFirmwareRsp) {
			QueryFirmwareRsp getRsp = (QueryFirmwareRsp) rsp;
			// For example, a term version of 3 and an MCU version of 12 give "V3.12".
			version = "V"
					+ String.valueOf(getRsp.getTermVersion() + "."
							+ String.valueOf(getRsp.getMcuVersion()));
		}
		termVersion.setText(version);
	}

	private void refreshUI() {
		// The terminal hint is set directly; the app hint is set later, when its posted message is
		// handled.
		checkTermUpgradeState();
		checkAppUpgradeState();
	}

	private void checkAppUpgradeState() {
		// Each upgrade state is mapped to one handler message; any state not listed leaves the app
		// hint unchanged. For DownloadNewVersionPackage the downloading flag chooses between the
		// downloading and new-version texts.
		AppUpgradeManager.AppUpgradeState appUpgradeState = Service.getInstance()
				.getAppUpgradeManager().getAppUpgradeState();
		switch (appUpgradeState) {
		case UpgradeFinish:
			sendMessage(UGPRADE_TYPE_APP_NEWEST, false);
			break;
		case WaitingForUserDownloadNewVersion:
			sendMessage(UGPRADE_TYPE_APP_NEED_DOWNLOAD, Service
					.getInstance().getAppUpgradeManager().isAppDownloading());
			break;
		case WaitingForUserUpgradeAPP:
			sendMessage(UGPRADE_TYPE_APP_NEED_UPGRADE, false);
			break;
		case DownloadNewVersionPackage:
			sendMessage(UGPRADE_TYPE_APP_DOWNLOADING, Service
					.getInstance().getAppUpgradeManager().isAppDownloading());
			break;
		default:
			break;
		}
	}

	private void checkTermUpgradeState() {
		// The terminal counts as connected only when the selected terminal's state is LOGIN;
		// otherwise the disconnected hint is shown whatever the version.
		boolean isTermConnect = Service.getInstance().getTermManager()
				.getSelectedTermState() == ConnectionModule.ConnectionState.LOGIN;

		if (!isTermConnect) {
			newTermVersionHint.setText(getResources().getString(
					R.string.disconnet_hint));
		} else {
			boolean isNewestTerm = Service.getInstance()
					.getTermUpgradeManager().isCurTermVersionNewest();
			if (isNewestTerm) {
				newTermVersionHint.setText(getResources().getString(
						R.string.newest_version_hint));
			} else {
				// When the firmware is not the newest, the hint follows the selected device's
				// download status. A null device leaves the previous text, and a status not listed
				// sets an empty text.
				DeviceDetail curDevice = Service.getInstance()
						.getTermUpgradeManager().getCurSelectedDevice();
				if (curDevice != null) {
					String content = "";
					switch (curDevice.getDownloadStatus()) {
					case DOWNLOAD_COMPLETE:
						content = getResources()
								.getString(
										R.string.newest_version_has_download_hint);
						break;
					case DOWNLOADING:
						content = getResources().getString(
								R.string.downloading_hint);
						break;
					case NO_DOWNLOAD:
						content = getResources().getString(
								R.string.new_version_hint);
						break;
					default:
						break;
					}

					newTermVersionHint.setText(content);
				}
			}
		}
	}

	/**
	 * obtainMessage takes a Message already targeted at myHandler, and sendToTarget queues it
	 * there, so these overloads can be called from any thread.
	 */
	private void sendMessage(int what, boolean obj) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}

	private void sendMessage(int what, String msg) {
		Message message = myHandler.obtainMessage();
		message.what = what;
		message.obj = msg;
		message.sendToTarget();
	}

	/**
	 * Sets up the title bar with a back button and the "check update" title.
	 */
	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.check_update));
	}

	/**
	 * Bound through the xUtils OnClick annotation to both rows.
	 */
	@OnClick({ R.id.ly_app, R.id.ly_term })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_app:
			doAppUpgradeState();
			break;
		case R.id.ly_term:
			doTermUpgradeState();
			break;
		default:
			break;
		}
	}

	private void doAppUpgradeState() {
		// Runs on a new thread. The dialog helpers return the user's choice as a value, and toasts
		// are sent back through myHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppUpgradeManager manager = Service.getInstance()
						.getAppUpgradeManager();
				// Checked in priority order: a running download only shows a toast; a newly found
				// package asks whether to download it; otherwise a pending upgrade is started with
				// setUpgrade(true); if none applies, nothing happens.
				if (manager.isAppDownloading()) {
					sendMessage(SHOW_TOAST,
							getResources().getString(R.string.downloading_hint));

					return;
				}

				if (manager.isAppFindNewPackage()) {
					OptionDialog.OptionResult result = OptionDialogUtil
							.showAppUpgradeDialogSpecial();
					switch (result.getResult()) {
					case BUTTON_POSITIVE:
						manager.setDownloadNewPackage(true);
						break;
					default:
						break;
					}
				} else if (manager.isNeedUpgrade()) {
					manager.setUpgrade(true);
				}
			}
		}).start();
	}

	private void doTermUpgradeState() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				TermUpgradeManager manager = Service.getInstance()
						.getTermUpgradeManager();

				// Without this permission, the authority's error message is shown as a toast and
				// nothing else happens.
				ExecutableAuthority authority = AuthorityManager
						.getInstance().canShowUpgradeTermPackage();
				if (!authority.isExecutable()) {

					sendMessage(SHOW_TOAST, authority.getErrorMessage());
					return;
				}

				boolean isNewestTerm = Service.getInstance()
						.getTermUpgradeManager().isCurTermVersionNewest();
				// If the firmware is already the newest, the tap does nothing.
				if (!isNewestTerm) {
					DeviceDetail deviceDetail = manager.getCurSelectedDevice();
					if (deviceDetail == null) {
						return;
					}
					switch (deviceDetail.getDownloadStatus()) {
					case DOWNLOAD_COMPLETE:

						// A downloaded package needs a second permission before the upgrade dialog
						// is offered; confirming it opens TermUpgradeActivity.
						ExecutableAuthority upgradeAuthority = AuthorityManager
								.getInstance().canShowUpgradeTerminal();
						if (!upgradeAuthority.isExecutable()) {
							sendMessage(SHOW_TOAST,
									upgradeAuthority.getErrorMessage());
							break;
						}
						OptionDialog.OptionResult OptionResult1 = OptionDialogUtil
								.showTermUpgradeDialogSpecial();

						switch (OptionResult1.getResult()) {
						case BUTTON_POSITIVE:
							startActivity(new Intent(
									SettingByUpdateActivity.this,
									TermUpgradeActivity.class));
							break;
						default:
							break;
						}
						break;
					case DOWNLOADING:
						sendMessage(SHOW_TOAST,
								getResources().getString(
										R.string.downloading_hint));
						break;
					case NO_DOWNLOAD:
						// The dialog shows the name of the package to download; confirming it
						// starts the download, whose progress reaches the listener installed in
						// onResume.
						String content = Service.getInstance()
								.getTermUpgradeManager().getCurNeedDownloadName();
						OptionDialog.OptionResult result = OptionDialogUtil
								.showNewTermPackageDialogSpecial(content);
						switch (result.getResult()) {
						case BUTTON_POSITIVE:

							manager.downloadCurrentSelectedPackage();

							break;
						default:
							break;
						}

						break;
					default:
						break;
					}
				}

			}
		}).start();
	}

	private void registerDownloadProcessor() {

		// onStart, onSuccess and onFailure rebuild the hints through myHandler. onLoading updates
		// notification notiNum with current and total bytes, and success or failure cancels that
		// notification.
		Service.getInstance().getTermUpgradeManager()
				.setDownloadListener(new DownloadListener() {

					@Override
					public void onSuccess(int notiNum) {
						myHandler.sendEmptyMessage(REFRESH_UI);
						NotificationUtil.cancelNotification(notiNum);
					}

					@Override
					public void onStart() {
						myHandler.sendEmptyMessage(REFRESH_UI);
					}

					@Override
					public void onLoading(int notiNum, long total,
							long current, boolean isUploading) {
						NotificationUtil.showTermNotification(notiNum, current,
								total);
					}

					@Override
					public void onFailure(int notiNum) {
						myHandler.sendEmptyMessage(REFRESH_UI);
						NotificationUtil.cancelNotification(notiNum);
					}
				});
	}
}
