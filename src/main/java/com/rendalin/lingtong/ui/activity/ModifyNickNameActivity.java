/*
 * Lets the user edit their nickname: the field is prefilled with the current nickname, and the
 * title bar's right view is enabled only while it holds text. The complete button sends the new
 * name to the service. The reply is passed as a message to a handler that holds the activity only
 * weakly, and that handler shows a toast and, on success, closes the screen.
 */
package com.rendalin.lingtong.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.param.ModifyNicknameParam;
import com.torneto.service.service.result.ModifyNicknameResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_modify_nick_name)
public class ModifyNickNameActivity extends TitleViewActivity {
	
    @ViewInject(R.id.et_nickname)
	private EditText nickName;
    
    /**
     * Holds the activity through a weak reference, so a reply arriving after the screen is gone
     * does not keep it in memory.
     */
    private MyHandler myHandler = new MyHandler(this);
    
    /**
     * Message codes posted by sendMessge and read in MyHandler.handleMessage.
     */
    private static final int MODIFY_NICKNAME_SUCCESS = 1000;
    private static final int MODIFY_NICKNAME_FAILED = 1001;
	
	@Override
	public void init() {
		
		initTitleBar();
		// The watcher is attached before initUserData sets the text, so prefilling a non-empty
		// nickname already enables the right view.
		initEditText();
		initUserData();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	
	private void initEditText(){
		
		nickName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// Empty text disables the title bar's right view, so it is enabled only while
				// there is a nickname to send.
				if(s.length() > 0){
					setRightViewEnable(true);
				}else{
					setRightViewEnable(false);
				}
			}
		});
		
	}
	
	private void initUserData(){
		
		nickName.setText(Service.getInstance().getUserData().getNickname());
		
	}
	
	private void initTitleBar() {

		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.modify_nickname_hint));
		
	}
	
	@OnClick({ R.id.complete })
	private void onClick(View view) {

		switch (view.getId()) {
		case R.id.complete:
			modifyNickName();
			break;
		}

	}
	
	private void modifyNickName(){
		
		// An empty field only shows a prompt toast and sends no request.
		if(TextUtils.isEmpty(nickName.getText().toString())){
			showToast("请输入正确的昵称");
		}else{
			ModifyNicknameParam modifyNicknameParam = new ModifyNicknameParam();
			modifyNicknameParam.setNickname(nickName.getText().toString());
			Service.getInstance().modifyNickname(modifyNicknameParam, new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
				    
					ModifyNicknameResult modifyNicknameResult = (ModifyNicknameResult)serviceResult;
					// A result of 0 counts as success; any other value is reported as a failure.
					if(modifyNicknameResult.getResult() != 0){
						sendMessge(MODIFY_NICKNAME_FAILED);
					}else{
						sendMessge(MODIFY_NICKNAME_SUCCESS);
					}
					
				}
			});
		}
		
	}
	
	/**
	 * Routes the outcome through myHandler so the toast and finish run on the handler's thread
	 * instead of inside the service callback.
	 */
	private void sendMessge(int what){
		
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
		
	}
	
private static class MyHandler extends Handler {
		
		private final WeakReference<ModifyNickNameActivity> mainActivityReference;
		public MyHandler(ModifyNickNameActivity activity) {
			mainActivityReference = new WeakReference<ModifyNickNameActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// The activity may already have been collected; in that case the message is dropped.
			ModifyNickNameActivity curActivity = mainActivityReference.get();
			if (null == curActivity) {
				return;
			}
			switch (msg.what) {
			case MODIFY_NICKNAME_SUCCESS:
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_success));
				curActivity.finish();
				break;
			case MODIFY_NICKNAME_FAILED:
				curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed));		
				break;
			default:
				break;
			}

		}
	}

}
