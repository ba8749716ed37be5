/*
 * Lets the user switch night vision on the selected terminal and offers a link to buy it. The
 * current state arrives in the "isNightVisionOpen" intent extra and sets the button label. A click
 * first checks AuthorityManager, then asks the service for the opposite state. The service
 * callback posts success or failure to MyHandler after a one-second delay; on success a toast is
 * shown and ConnectTermActivity starts. MyHandler holds the activity only weakly, so a message
 * that arrives after the activity is gone is dropped.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.result.EquipNightVisionResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.util.ToastUtils;

import java.lang.ref.WeakReference;

@ContentView(R.layout.activity_equip_night_vision)
public class EquipNightVisionActivity extends TitleViewActivity {

	/**
	 * Codes MyHandler dispatches on; they only need to differ from each other.
	 */
	private static final int EQUIP_NIGHT_VISION_FAILED = 1000;
	private static final int EQUIP_NIGHT_VISION_SUCCESS = 1001;

	@ViewInject(R.id.night_vision_hint)
	private TextView nightVisionHint;
	
	@ViewInject(R.id.night_vision_buy)
	private TextView buyNightVision;
	
	@ViewInject(R.id.equit_night_vision)
	private Button nightVisionManager;
	private MyHandler myHandler = new MyHandler(this);
	/**
	 * Set once from the intent in initView and not changed here, so both the requested state and
	 * the success toast follow the launching screen's value.
	 */
	private boolean isNightVisionOpen = false;

	@Override
	public void init() {
		initTileBar();
		initView();
	}

	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.night_vision_equipt));
	}

	private void initView() {
		isNightVisionOpen = getIntent().getBooleanExtra("isNightVisionOpen", false);
		nightVisionManager.setText(isNightVisionOpen ? getResources().getString(R.string.unequip_night_vision) : getResources().getString(R.string.equip_night_vision));
		String hint1 = getResources().getString(R.string.night_vision_equipt_hint);
		String hint2 = getResources().getString(R.string.night_vision_equipt_hint2);
		String hint3 = getResources().getString(R.string.night_vision_equipt_hint3);
		String content = hint1 + hint2 + hint3;
		SpannableString ss = new SpannableString(content);
		ForegroundColorSpan redColor = new ForegroundColorSpan(getResources().getColor(R.color.red_normal));
		// Red covers hint2 and hint3, from the end of hint1 to the end of the text. For example,
		// hints of lengths 5, 4 and 3 give a span over indexes 5 to 12.
		ss.setSpan(redColor, hint1.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		nightVisionHint.append(ss);
		
		String buy1 = getResources().getString(R.string.night_vision_buy);
		String buy2 = getResources().getString(R.string.night_vision_buy2);
		content = buy1 + buy2;
		SpannableString ss1 = new SpannableString(content);
		ForegroundColorSpan blueColor = new ForegroundColorSpan(getResources().getColor(R.color.blue_normal));
		// Colour, underline and click span share the same range, the buy2 part only, so only that
		// part acts as the link.
		ss1.setSpan(blueColor, buy1.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		UnderlineSpan underlineSpan = new UnderlineSpan();
		ss1.setSpan(underlineSpan, buy1.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan click = new ClickableSpan(){

			@Override
			public void onClick(View widget) {
				TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
				Intent intent = new Intent(EquipNightVisionActivity.this,
						RechargeActivity.class);
				// The recharge screen opens only when a terminal with a non-empty user name is
				// selected; otherwise the tap does nothing.
				if (termInfo != null
						&& !TextUtils.isEmpty(termInfo.getUserName())) {
					intent.putExtra("userName", termInfo.getUserName());
					intent.putExtra("titleName", getResources().getString(R.string.buy_night_vision));
					startActivity(intent);
				}				
			}
		};
		ss1.setSpan(click, buy1.length(), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		buyNightVision.append(ss1);
		// LinkMovementMethod lets the ClickableSpan receive taps on the TextView.
		buyNightVision.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@OnClick(R.id.equit_night_vision)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.equit_night_vision:
			equipNightVision(isNightVisionOpen);
			break;

		default:
			break;
		}
	}

	/**
	 * open is the current state and the request sends !open, so an open state asks to unequip and
	 * a closed one asks to equip.
	 */
	protected void equipNightVision(boolean open) {
		ExecutableAuthority executableAuthority = AuthorityManager.getInstance().canModifyNightVision();
		if (executableAuthority != null && executableAuthority.isExecutable()) {
			Service.getInstance().equipNightVision(!open, new ServiceResultProcessor() {
				
				@Override
				public void process(ServiceResult serviceResult) {
					EquipNightVisionResult result = (EquipNightVisionResult)serviceResult;
					// Result 0 counts as success and any other value as failure. Both outcomes
					// reach the handler after a one-second delay, which also moves the follow-up
					// onto the handler's thread.
					if (result.getResult() == 0) {
						myHandler.sendEmptyMessageDelayed(EQUIP_NIGHT_VISION_SUCCESS, 1000);						
					} else {
						myHandler.sendEmptyMessageDelayed(EQUIP_NIGHT_VISION_FAILED, 1000);	
					}
				}
			});
		} else {
			ToastUtils.showToast(executableAuthority.getErrorMessage());
		}
	}
	
	private void equipNightVisionSuccess() {
		// The toast wording follows the state before the change, so it shows the unequip text when
		// night vision was open.
		showToast(isNightVisionOpen ? getResources().getString(R.string.unequit_night_vision_success) : getResources().getString(R.string.equit_night_vision_success));
		Intent intent = new Intent(this, ConnectTermActivity.class);
		startActivity(intent);
	}
	
	private static class MyHandler extends Handler {
		private final WeakReference<EquipNightVisionActivity> mainActivityReference;

		public MyHandler(EquipNightVisionActivity activity) {
			mainActivityReference = new WeakReference<EquipNightVisionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive once the activity has been collected are skipped.
			EquipNightVisionActivity curActivity = mainActivityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				case EQUIP_NIGHT_VISION_FAILED:
					curActivity.showToast(curActivity.getResources().getString(R.string.modify_failed_hint));
					break;
				case EQUIP_NIGHT_VISION_SUCCESS:
					curActivity.equipNightVisionSuccess();
					break;
				}
			}
		}

	}	
}
