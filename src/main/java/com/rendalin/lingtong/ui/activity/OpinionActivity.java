/*
 * Collects a feedback text and a contact number and submits them with Service.submitOpinion. The
 * number field is prefilled from SDKSPManager.getUserName(), and the text box is sized to a third
 * of the window height. The service callback resolves the result text and posts it in msg.obj to
 * MyHandler. The handler toasts that text and, on success, also clears the content box.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torneto.service.SDKSPManager;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.OpinionParam;
import com.torneto.service.service.result.OpinionResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_opinion)
public class OpinionActivity extends TitleViewActivity {

	@ViewInject(R.id.et_opinion_content)
	private EditText opinionContent;

	@ViewInject(R.id.et_opinion_phone)
	private TextView phontNumber;
	
	@ViewInject(R.id.rb_opionion)
	private RadioButton opinionType1;
	
	@ViewInject(R.id.rb_complain)
	private RadioButton opinionType2;
	
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Failure uses the literal 10000, written both where the message is sent and in the handler,
	 * so the two must be changed together.
	 */
	private static final int SUBMIT_SUCCESS = 1001;
	
	@Override
	public void init() {
		initTileBar();
		initEditText();
	}

	private void initEditText() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) opinionContent.getLayoutParams();
		// For example, a window height of 1920 gives a 640-pixel box. The cast requires the parent
		// of the box to be a LinearLayout.
		params.height = getWindowHeight() / 3;
		opinionContent.setLayoutParams(params);
		phontNumber.setText(SDKSPManager.getUserName());
	}

	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.opinion_box));
	}

	@OnClick(R.id.btn_opinion_submit)
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_opinion_submit://提交意见
			doSubmitOpionion();
			break;

		default:
			break;
		}
	}

	private void doSubmitOpionion() {
		// The phone number is checked before the content, and only the first empty field is
		// reported.
		if(TextUtils.isEmpty(phontNumber.getText().toString())){
			showToast(getResources().getString(R.string.opinion_error1));
		}else if(TextUtils.isEmpty(opinionContent.getText().toString())){
			showToast(getResources().getString(R.string.opinion_error2));
		}else{
			OpinionParam param = new OpinionParam();
			param.setOpinionPhone(phontNumber.getText().toString());
			param.setOpinionContent(opinionContent.getText().toString());
			// A checked opinion button sends type 2. Anything else, whether complaint or neither
			// button checked, sends type 1.
			param.setOpinionType((byte)(opinionType1.isChecked()?2:1));
			Service.getInstance().submitOpinion(param, new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					OpinionResult result = (OpinionResult)serviceResult;
					if(result.getResult() != 0){
						Message msg = myHandler.obtainMessage();
						msg.what = 10000;
						// The text is resolved inside the callback and carried in msg.obj, so the
						// handler only has to display it.
						msg.obj = OpinionActivity.this.getResources().getString(R.string.submit_failed);
						msg.sendToTarget();
					}else{
						Message msg = myHandler.obtainMessage();
						msg.what = SUBMIT_SUCCESS;
						msg.obj = OpinionActivity.this.getResources().getString(R.string.submit_success);
						msg.sendToTarget();
					}
				}
			});
		}
	}
	
	private static class MyHandler extends Handler {
		private final WeakReference<OpinionActivity> mainActivityReference; 
		
		public MyHandler(OpinionActivity activity) {
			mainActivityReference = new WeakReference<OpinionActivity>(activity);
		}
		
	    @Override
	    public void handleMessage(Message msg) {
	    	// A collected activity makes the handler skip the message entirely.
	    	OpinionActivity curActivity = mainActivityReference.get();
	    	if (curActivity != null) {
	    		switch(msg.what){
	    		case 10000://提交失败
		    		showToast(msg.obj);
	    			break;
	    		case SUBMIT_SUCCESS://成功
	    			// On success only the content is cleared; the phone number and type stay for a
	    			// further submission.
	    			curActivity.opinionContent.setText("");
		    		showToast(msg.obj);
	    			break;
    			default:
    				break;	
	    		}
	    	}
	    }
	}
}
