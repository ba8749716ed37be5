/*
 * Lets the user choose between two vibration message types for the terminal and sends the choice
 * through Service. initView marks the current type from the intent. A tap on either option sends
 * the request at once, and the callback posts the outcome to MyHandler one second later. MyHandler
 * toasts and finishes on success, or shows a failure hint.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.ModifyVibrationMessageResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_modify_vibration_message)
public class ModifyVibrationMessageActivity extends TitleViewActivity {
	/**
	 * Handler message codes: 1000 for a zero result code from the terminal, 1001 for any other.
	 */
	private static final int MODIFY_VIBRATION_MESSAGE_SUCCESS = 1000;
	private static final int MODIFY_VIBRATION_MESSAGE_FAILED = 1001;

	@ViewInject(R.id.vibration_select_hint)
	private ImageView vibrationHint;
	
	@ViewInject(R.id.vibration_two)
	private TextView vibrationTypeTwo;
	
	private MyHandler myHandler = new MyHandler(this);
	
	@Override
	public void init() {
		initTileBar();
		initView();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.vibration_message_manager));
	}
	
	private void initView() {
		// The current type comes from the byte extra VibrationType, which is 0 when absent. Type 1
		// hides the hint image, while any other value removes the right-hand drawable of the
		// second option.
		byte type = getIntent().getByteExtra("VibrationType", (byte) 0);
		if(type ==  1) {
			vibrationHint.setVisibility(View.GONE);
		} else {
			vibrationTypeTwo.setCompoundDrawables(null, null, null, null);
		}
	}
	
	/**
	 * The first option sends isOnlyText false and the second sends true; there is no confirmation
	 * step.
	 */
	@OnClick({R.id.vibration_one, R.id.vibration_two})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.vibration_one:
			modifyVibration(false);
			break;
		case R.id.vibration_two:
			modifyVibration(true);
			break;
		}
	}
	
	private void modifyVibration(boolean isOnlyText) {
		Service.getInstance().modifyVibrationMessage(isOnlyText, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult result) {
				ModifyVibrationMessageResult mvmr = (ModifyVibrationMessageResult) result;
				if(mvmr.getResult() != 0) {
					// Both outcomes are delivered after a 1000 ms delay rather than at once.
					myHandler.sendEmptyMessageDelayed(MODIFY_VIBRATION_MESSAGE_FAILED, 1000);
				} else {
					myHandler.sendEmptyMessageDelayed(MODIFY_VIBRATION_MESSAGE_SUCCESS, 1000);
				}
			}
		});
	}
	
	public void modifyVibrationMessageSuccess() {
		showToast(getResources().getString(R.string.modify_success));
		finish();
	}
	
	/**
	 * Because of the weak reference, a reply that arrives after the activity is gone is ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ModifyVibrationMessageActivity> mainActivityReference; 
		
		public MyHandler(ModifyVibrationMessageActivity mainActivity) {
			mainActivityReference = new WeakReference<ModifyVibrationMessageActivity>(
					mainActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final ModifyVibrationMessageActivity curActivity = mainActivityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				case MODIFY_VIBRATION_MESSAGE_SUCCESS:
					curActivity.modifyVibrationMessageSuccess();
					break;
				case MODIFY_VIBRATION_MESSAGE_FAILED:
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				}
			}
		}
	}
}
