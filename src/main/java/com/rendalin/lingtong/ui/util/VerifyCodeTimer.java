package com.rendalin.lingtong.ui.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.fenlezo.zhihuihezi.R;

/**
 * The 60 s before a verification code may be asked for again, counted down on the button that asks.
 */
public class VerifyCodeTimer extends CountDownTimer {

	private final Button button;

	public VerifyCodeTimer(Button button) {
		super(60000, 1000);
		this.button = button;
	}

	@Override
	public void onFinish() {
		button.setText(button.getResources().getString(R.string.get_again));
		button.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(String.format(button.getResources().getString(R.string.verify_code_countdown), millisUntilFinished / 1000));
	}
}
