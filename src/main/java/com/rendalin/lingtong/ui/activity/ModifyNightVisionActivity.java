/*
 * Lets the user pick a night vision mode: automatic, on or off. The auto and on rows get a
 * two-part styled label, and the row that keeps its drawable marks the mode passed in the
 * "nightVisionType" extra. A tap sends the matching status to the service, and the reply is posted
 * to a handler that holds the activity only weakly. On success the handler closes the screen and
 * shows a toast; on failure it only shows a toast.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifyNightVisionParam;
import com.torneto.service.service.result.ModifyNightVisionResult;
import com.torneto.service.service.termdata.NightVisionStatus;
import com.torneto.service.util.DeviceUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_modify_night_vision)
public class ModifyNightVisionActivity extends TitleViewActivity {
	
	@ViewInject(R.id.night_vision_auto)
	private TextView nightVisionAuto;
	@ViewInject(R.id.night_vision_open)
	private TextView nightVisionOpen;
	@ViewInject(R.id.night_vision_close)
	private TextView nightVisionClose;
	
	/**
	 * Current mode from the intent; it only decides which row keeps its drawable.
	 */
	private byte nightVisionType;
	
	/**
	 * Message codes posted from the service callback and read in MyHandler.handleMessage.
	 */
	private static final int MODIFY_SUCCESS = 1000;
	private static final int MODIFY_FAILED = 1001;
	
	private MyHandler myHandler = new MyHandler(this);
	
	@Override
	public void init() {
		
		initTileBar();
		initView();
		initVisionType();
		
	}
	
	private void initTileBar(){
		
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.night_vision_manager));
		
	}
	
	private void initView(){
		
		// The label is the type name, a newline, then a hint; the name gets one color at 18dp and
		// everything from the newline on gets red at 14dp. With a two-character name the spans
		// cover [0,2) and [2,end), so the newline at index 2 falls in the hint span.
		String type = getString(R.string.night_vision_type_auto);
		String hint = getString(R.string.night_vision_auto_hint);
		String auto = type + "\n" + hint;
		int typeLength = type.length();
		SpannableString ss = new SpannableString(auto);
		ForegroundColorSpan startColorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.level_two_text_color));
		ForegroundColorSpan endColorSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.red_normal));
		ss.setSpan(startColorSpan, 0, typeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(endColorSpan, typeLength, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan startTextSizeSpan = new AbsoluteSizeSpan(
				DeviceUtils.dip2px(getApplicationContext(), 18.0F));
		ss.setSpan(startTextSizeSpan, 0, typeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan endTextSizeSpan = new AbsoluteSizeSpan(
				DeviceUtils.dip2px(getApplicationContext(), 14.0F));
		ss.setSpan(endTextSizeSpan, typeLength, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Appending keeps any text the layout already gave the view, with the styled label after
		// it.
		nightVisionAuto.append(ss);
		
		type = getString(R.string.night_vision_type_open);
		hint = getString(R.string.night_vision_open_hint);
		String open = type + "\n" + hint;	
		typeLength = type.length();
		SpannableString ss1 = new SpannableString(open);
		// The same span objects are attached again here, on the second string, with ranges
		// recomputed from this type name's length.
		ss1.setSpan(startColorSpan, 0, typeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(endColorSpan, typeLength, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(startTextSizeSpan, 0, typeLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(endTextSizeSpan, typeLength, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		nightVisionOpen.append(ss1);
		
	}
	
	private void initVisionType() {
		
		// The value defaults to 0 when the extra is absent. Each case clears the drawables of two
		// rows so only one keeps its mark: 0 leaves close, 1 leaves open, 2 leaves auto; any other
		// value leaves all three.
		nightVisionType = getIntent().getByteExtra("nightVisionType", (byte) 0);
		switch(nightVisionType){
		case 0:
			nightVisionOpen.setCompoundDrawables(null, null, null, null);
			nightVisionAuto.setCompoundDrawables(null, null, null, null);
			break;
		case 1:
			nightVisionAuto.setCompoundDrawables(null, null, null, null);
			nightVisionClose.setCompoundDrawables(null, null, null, null);
			break;
		case 2:
			nightVisionClose.setCompoundDrawables(null, null, null, null);
			nightVisionOpen.setCompoundDrawables(null, null, null, null);
			break;
		}
		
	}
	
	@OnClick({R.id.night_vision_auto, R.id.night_vision_close, R.id.night_vision_open})
	private void onClick(View view){
		
		switch(view.getId()){
		case R.id.night_vision_auto:
			// Each row maps to one status; the request goes out directly and the screen only
			// changes when the reply arrives.
			modifyNightVision(NightVisionStatus.NIGHT_AUTO);
			break;
		case R.id.night_vision_open:
			modifyNightVision(NightVisionStatus.NIGHT_ON);
			break;
		case R.id.night_vision_close:
			modifyNightVision(NightVisionStatus.NIGHT_OFF);
			break;
		}
		
	}
	
	private void modifyNightVision(NightVisionStatus status){
		
		ModifyNightVisionParam param = new ModifyNightVisionParam();
		param.setNightVisionStatus(status);
		
		Service.getInstance().modifyNightVision(param, new ServiceResultProcessor() {
			@Override
			public void process(ServiceResult serviceResult) {
				
				ModifyNightVisionResult result = (ModifyNightVisionResult)serviceResult;
				// A result of 0 counts as success; any other value is a failure.
				if(result.getResult() == 0){
					myHandler.sendEmptyMessage(MODIFY_SUCCESS);
				}else{
					myHandler.sendEmptyMessage(MODIFY_FAILED);
				}
				
			}
		});
		
	}
	
	private static class MyHandler extends Handler {

		private final WeakReference<ModifyNightVisionActivity> mainActivityReference;

		public MyHandler(ModifyNightVisionActivity activity) {
			mainActivityReference = new WeakReference<ModifyNightVisionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity may already have been collected; in that case the message is dropped.
			ModifyNightVisionActivity curActivity = mainActivityReference.get();
			if (null == curActivity) {
				return;
			}
			switch (msg.what) {
			case MODIFY_SUCCESS:
				// finish is called before the toast, but the activity object is still usable, so
				// its resources can supply the toast text.
				curActivity.finish();
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_success));
				break;
			case MODIFY_FAILED:
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));		
				break;
			}

		}
	}

}
