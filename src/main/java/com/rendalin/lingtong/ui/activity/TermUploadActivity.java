/*
 * Shows the progress of pushing an upgrade package to the selected terminal, then shows a success
 * screen or closes. init() sets the progress to 0 and registers a start listener with the upgrade
 * manager. It then installs a ProgressListener only if the terminal is logged in; otherwise it
 * closes at once. Both listeners post Messages to MyHandler, which runs each handling method on
 * the thread the activity was built on, the main thread. onDestroy() cancels any timer and clears
 * both listeners so the service stops calling into this screen.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.Service;
import com.torneto.service.service.event.UpgradeEvent;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.service.termdata.UploadProgressListener;
import com.torneto.service.service.upgrade.TermUpgradeManager;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.start.MainViewActivity;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 终端推送
 */
@ContentView(R.layout.activity_term_upload)
@SuppressLint("HandlerLeak")
public class TermUploadActivity extends BaseActivity {

	/**
	 * Passed to TermUpgradeTimer with a 1000 ms interval, so the countdown label updates about
	 * once a second across 90 seconds.
	 */
	private static final long timerNum = 90 * 1000;// 终端升级时时长为90s
	// 0~100 表示已经完成的百分比
	private static final int UPLOAD_TRANSFERRED = 1002;
	/**
	 * These what codes are the only values MyHandler.handleMessage switches on, so each must stay
	 * distinct.
	 */
	private static final int UPLOAD_START = 1000;
	// true 表示成功 false为失败
	private static final int UPLOAD_COMPLETE = 1001;
	/**
	 * These three codes all lead to a toast, or just a finish, and then finish().
	 */
	private static final int TERM_OFFLINE = 1003;
	private static final int UPLOAD_PACKAGE_FIALED = 1004;
	private static final int UPGRADE_ERROR = 1005;

	/**
	 * 进度条图片
	 */
	@ViewInject(R.id.upgrade_icon)
	private ImageView upgradeHint;

	/**
	 * 进度显示
	 */
	@ViewInject(R.id.tv_term_upload_num)
	private TextView scheduleNum;
	@ViewInject(R.id.pb_upload_term)
	private ProgressBar scheduleBar;
	/**
	 * 启动终端提示
	 */
	@ViewInject(R.id.upgrade_start_hint)
	private TextView upgradeStartHint;

	/**
	 * 确定按钮
	 */
	@ViewInject(R.id.ensure)
	private Button ensure;

	/**
	 * 内容显示
	 */
	@ViewInject(R.id.tv_term_upload_hint)
	private TextView uploadCompleteContent;
	/**
	 * 布局区域,控制进度条显示
	 */
	@ViewInject(R.id.ly_term_uploading)
	private LinearLayout uploadLayout;

	/**
	 * 取消升级按钮
	 */
	@ViewInject(R.id.btn_upgrade_term)
	private Button termUpgrade;

	/**
	 * Stays null until startTermUpgradeTimer() runs; onDestroy() cancels it only when set.
	 */
	private TermUpgradeTimer timer;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the activity. It keeps only a weak reference, so queued messages do not hold a finished
	 * activity in memory.
	 */
	private MyHandler myHandler = new MyHandler(this);

	@Override
	public void init() {
		// initView() runs first so the bar reads 0% before any progress message can arrive.
		initView();
		registerTermStartListener();
		// Runs after the start listener is registered; it may finish() the activity if the
		// terminal is not logged in.
		uploadTerm();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with startVa() in onPause(), so the Va of TermDataManager is stopped only while
		// this screen is in the foreground.
		TermDataManager.getInstance().stopVa();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TermDataManager.getInstance().startVa();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's ACTION_DOWN is swallowed, so the upload screen cannot be left with
		// back while a transfer runs; every other key goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void initView() {
		uploadTransferred(0);
	}

	private void uploadTerm() {
		// If the terminal is not in LOGIN state, no progress listener is installed. The start
		// listener is already set, and onDestroy() clears it.
		if (Service.getInstance().getTermManager().getSelectedTermState() != ConnectionModule.ConnectionState.LOGIN) {
			ToastUtils.showToast(getResources().getString(R.string.check_term_disconnected));
			finish();
		}else{
			// Replaces any progress listener held by the upgrade manager with one tied to this
			// activity.
			Service.getInstance().getTermUpgradeManager().setUploadProgressListener(new ProgressListener(this));
		}
	}

	private void registerTermStartListener() {
		Service.getInstance().getTermUpgradeManager()
				.setTermUpgradeStartListener(
						new TermUpgradeManager.TermUpgradeStartListener() {
							@Override
							public void upgradeError() {
								// obtainMessage() targets myHandler, so sendToTarget() queues the
								// message on its thread. No obj is set, so upgradeError(Message)
								// shows no toast and only finishes.
								Message msg = myHandler.obtainMessage();
								msg.what = UPGRADE_ERROR;
								msg.sendToTarget();
							}

							@Override
							public void executeUpgrade() {
								Message msg = myHandler.obtainMessage();
								msg.what = UPLOAD_COMPLETE;
								// obj must be a non-null Boolean because handleMessage unboxes it;
								// true switches the layout to the success state.
								msg.obj = true;
								msg.sendToTarget();
							}
						});
	}

	@OnClick({ R.id.ensure, R.id.btn_upload_term })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure:
			// The ensure button is visible only after a successful upgrade; it returns to
			// MainViewActivity and closes this screen.
			startActivity(new Intent(this, MainViewActivity.class));
			finish();
			break;
		case R.id.btn_upload_term:
			// Asks for confirmation before any cancel request reaches the upgrade manager.
			doCancelTermUpgrade();
			break;
		default:
			break;
		}
	}

	public void upgradeError(Message msg) {
		Object toastContent = msg.obj;
		// The toast is skipped when obj is null, but finish() still runs.
		if (toastContent != null) {
			ToastUtils.showToast(toastContent.toString());
		}
		finish();
	}

	public void uploadPackageFailed() {
		ToastUtils.showToast(getResources().getString(
				R.string.upload_package_failed));
		finish();
	}

	public void termOffline() {
		showToast(getResources().getString(R.string.check_term_disconnected));
		finish();
	}

	public void uploadTransferred(int num) {
		// The localised percent format gets num and then a literal "%" is appended. For example,
		// num 42 fills the format with 42 and adds "%", and the bar is set to 42.
		scheduleNum.setText(String.format(
				getResources().getString(R.string.check_complete_percent), num)
				+ "%");
		scheduleBar.setProgress(num);
	}

	/**
	 * With true, the layout hides the icon, bar and progress area and shows the success texts,
	 * ensure button and start hint. With false, it resets to 0% and closes.
	 */
	public void uploadComplete(boolean msg) {
		upgradeHint.setBackground(msg ? getResources().getDrawable(
				R.drawable.icon_complete) : getResources().getDrawable(
				R.drawable.icon_upload));
		upgradeHint.setVisibility(msg ? View.GONE : View.VISIBLE);
		scheduleNum
				.setText(msg ? getResources().getString(
						R.string.term_upload_success) : String.format(
						getResources()
								.getString(R.string.check_complete_percent), 0)
						+ "%");
		scheduleBar.setProgress(msg ? 100 : 0);
		scheduleBar.setVisibility(msg ? View.GONE : View.VISIBLE);
		uploadCompleteContent
				.setText(msg ? getResources().getString(
						R.string.term_upload_success2) : getResources()
						.getString(R.string.donot_disconnect_term_hint));
		ensure.setVisibility(msg ? View.VISIBLE : View.INVISIBLE);
		uploadLayout.setVisibility(msg ? View.GONE : View.VISIBLE);
		upgradeStartHint.setVisibility(msg ? View.VISIBLE : View.GONE);
		if (!msg) {
			finish();
		}
	}

	/**
	 * arg1 comes from ProgressListener.started(), which always sends 0, so this shows 0%.
	 */
	public void uploadStart(Message msg) {
		scheduleNum.setText(String.format(
				getResources().getString(R.string.check_complete_percent),
				msg.arg1)
				+ "%");
	}

	/**
	 * 取消升级提示
	 */
	private void doCancelTermUpgrade() {
		// On confirm it shows a progress dialog and asks the manager to cancel. If
		// cancelUploadTerm() returns false, the screen finishes at once; otherwise it stays open
		// with the dialog showing. The second button only dismisses the alert.
		AlertTool.warn(getApplicationContext(),
				getResources().getString(R.string.warning_hint), getResources()
						.getString(R.string.cancel_upload_hint), getResources()
						.getString(R.string.ensure_hint),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog("正在取消升级", false);
						if (!Service.getInstance().getTermUpgradeManager().cancelUploadTerm())
							finish();
					}
				}, getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertTool.dismiss();
					}
				});
	}

	/**
	 * Turns the service's upload callbacks into Messages for MyHandler, keeping a strong reference
	 * to the activity until the manager drops it in onDestroy().
	 */
	class ProgressListener implements UploadProgressListener {

		private TermUploadActivity activity;

		public ProgressListener(TermUploadActivity activity) {
			this.activity = activity;
		}

		@Override
		public void started(String remoteFilePath) {
			// The started callback maps to UPLOAD_START with arg1 0.
			sendMessage(activity.myHandler, UPLOAD_START, false, 0);
		}

		@Override
		public void transferred(String remoteFilePath, int percent, int speed) {
			// percent is passed as arg1 and ends up in uploadTransferred(), which sets the text
			// and bar.
			sendMessage(activity.myHandler, UPLOAD_TRANSFERRED, false, percent);
		}

		/**
		 * The success screen is reached through executeUpgrade() in the start listener, not
		 * through this callback.
		 */
		@Override
		public void completed(String remoteFilePath, boolean succeed) {
		}

		/**
		 * obj is a boxed boolean here, but the START and TRANSFERRED cases never read it.
		 */
		public void sendMessage(Handler handler, int what, boolean obj, int arg1) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			msg.sendToTarget();
		}

	}

	/**
	 * Static so the handler holds no implicit reference to the activity; the weak reference is its
	 * only link.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<TermUploadActivity> mainActivityReference;

		public MyHandler(TermUploadActivity activity) {
			mainActivityReference = new WeakReference<TermUploadActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TermUploadActivity curActivity = mainActivityReference.get();
			// Messages that arrive after the activity has been collected are dropped.
			if (curActivity == null) {
				return;
			}
			switch (msg.what) {
			case UPLOAD_START:
				curActivity.uploadStart(msg);
				break;
			case UPLOAD_COMPLETE:
				// Throws if obj is not a Boolean; only executeUpgrade() sends this code, and it
				// sets true.
				boolean isSuccess = (Boolean) msg.obj;
				curActivity.uploadComplete(isSuccess);
				break;
			case UPLOAD_TRANSFERRED:
				curActivity.uploadTransferred(msg.arg1);
				break;
			case TERM_OFFLINE:
				curActivity.termOffline();
				break;

			case UPLOAD_PACKAGE_FIALED:
				curActivity.uploadPackageFailed();
				break;

			case UPGRADE_ERROR:
				curActivity.upgradeError(msg);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开始终端升级计时器
	 */
	class TermUpgradeTimer extends CountDownTimer {

		/**
		 * startTermUpgradeTimer() constructs it with timerNum and 1000.
		 */
		public TermUpgradeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining milliseconds are divided by 1000 with truncation, so 45300 ms shows 45
			// followed by the seconds unit.
			termUpgrade
					.setText(getResources().getString(
							R.string.check_term_upgrading)
							+ (int) (millisUntilFinished / 1000) + "秒");
		}

		@Override
		public void onFinish() {
			// When the countdown runs out, the app returns to the main screen and this activity
			// finishes.
			Intent intent = new Intent(TermUploadActivity.this,
					MainViewActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 开始计时
	 */
	private void startTermUpgradeTimer() {
		// The button is made visible first so the first tick has a visible label to update.
		termUpgrade.setVisibility(View.VISIBLE);
		timer = new TermUpgradeTimer(timerNum, 1000);
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onFinish() from launching MainViewActivity after this activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Service.getInstance().deRegisterServiceEventProcessor(
				UpgradeEvent.class);
		// Clearing both listeners stops the upgrade manager from posting to a destroyed activity.
		Service.getInstance().getTermUpgradeManager().setUploadProgressListener(null);
		Service.getInstance().getTermUpgradeManager().setTermUpgradeStartListener(null);
	}
}
