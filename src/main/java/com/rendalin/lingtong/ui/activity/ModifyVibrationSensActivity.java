/*
 * Screen for picking a vibration sensitivity, marked deprecated; init only sets up the title bar.
 * Its handler shows the string form of a message's obj as a toast. On MODIFY_SENS_SUCCESS it then
 * finishes the screen, while MODIFY_SENS_FAILED shows the toast and stays open.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.ToastUtils;

@Deprecated
@ContentView(R.layout.activity_vibration_sens)
public class ModifyVibrationSensActivity extends TitleViewActivity {

	@ViewInject(R.id.check_sens_low)
	private TextView sensLow;
	@ViewInject(R.id.check_sens_mid)
	private TextView sensMid;
	@ViewInject(R.id.check_sens_high)
	private TextView sensHigh;

	private static final int MODIFY_SENS_SUCCESS = 1000;
	private static final int MODIFY_SENS_FAILED = 1001;

	/**
	 * Anonymous handler created with the activity, so it dispatches on the thread that built the
	 * activity and can call finish directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_SENS_SUCCESS:
				ToastUtils.showToast(msg.obj.toString());
				finish();
				break;
			case MODIFY_SENS_FAILED:
				ToastUtils.showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@OnClick({ R.id.check_sens_low, R.id.check_sens_mid, R.id.check_sens_high })
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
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
		setCenterViewContent(getResources().getString(R.string.vibration_sens));
	}

	/**
	 * Pairs a message code with a payload for myHandler; obj must be non-null for the two known
	 * codes, because the handler calls toString on it.
	 */
	protected void sendMessage(int what, Object obj) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}
}
