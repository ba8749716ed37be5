/*
 * Lets the user switch the terminal's video quality between 720 and 1080. loadDate reads the
 * current quality from the intent and shows the marker on the matching row, or closes the screen
 * when the extra is missing. Tapping a row sends the new value through Service at once. The
 * callback posts the outcome to handler, which toasts and, on success, finishes the screen.
 */
package com.rendalin.lingtong.ui.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.ModifyVideoQualityResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.ToastUtils;

@ContentView(R.layout.activity_modify_video_quality)
public class ModifyVideoQualityActivity extends TitleViewActivity{
	@ViewInject(R.id.rl_720)
	private RelativeLayout layout720;
	@ViewInject(R.id.rl_1080)
	private RelativeLayout layout1080;
	@ViewInject(R.id.txt_720)
	private TextView marker720;
	@ViewInject(R.id.txt_1080)
	private TextView marker1080;
	/**
	 * Handler codes; any other code also falls through to the failure toast.
	 */
	private static final int MODIFY_SUCCESS = 0;
	private static final int MODIFY_FAILED = 1;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_SUCCESS:
				ToastUtils.showToast(getResources().getString(R.string.modify_success));
				ModifyVideoQualityActivity.this.finish();
				break;
			case MODIFY_FAILED:
				ToastUtils.showToast(getResources().getString(R.string.modify_failed));
				break;
			default:
				ToastUtils.showToast(getResources().getString(R.string.modify_failed));
				break;
			}
		}
	};
	@OnClick({R.id.rl_720,R.id.rl_1080})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.rl_720:
			// The 720 row sends quality 0 and the 1080 row sends 1, the same encoding that
			// loadDate reads.
			modifyVideoQuality((byte) 0); 
			break;
		case R.id.rl_1080:
			modifyVideoQuality((byte) 1); 
			break;
		}
	}
	private void modifyVideoQuality(byte videoQuality) {
		Service.getInstance().modifyVideoQuality(videoQuality, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult result) {
				ModifyVideoQualityResult mvqr = (ModifyVideoQualityResult) result;
				// A result code of 0 becomes MODIFY_SUCCESS and anything else becomes
				// MODIFY_FAILED, sent through handler so the toast and finish run on its thread.
				Message msg = handler.obtainMessage();
				if(mvqr.getResult() == 0) {
					msg.what = MODIFY_SUCCESS;
				} else {
					msg.what = MODIFY_FAILED;
				}
				msg.sendToTarget();
			}
		});
	}
	@Override
	public void init() {
		initTitleBar();
		loadDate();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void loadDate() {
		// A value of -1 marks a missing videoQuality extra and closes the screen with an error
		// toast. A value of 1 shows only the 1080 marker, and any other value, such as 0, shows
		// only the 720 marker.
		byte quality = getIntent().getByteExtra("videoQuality", (byte)-1);
		if (quality == -1) {
			showToast(getResources().getString(R.string.term_parameter_error));
			finish();
		} else {
			marker720.setVisibility(quality == 1?View.GONE:View.VISIBLE);
			marker1080.setVisibility(quality == 1?View.VISIBLE:View.GONE);
		}
	}
	
	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(
				R.string.video_quality));
	}
}
