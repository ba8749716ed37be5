/*
 * Counts down, writing the remaining whole seconds into the given TextView on each tick and
 * calling AlertTool.dismiss when time runs out.
 */
package com.rendalin.lingtong.ui.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;

class TermControlMatchingTimer extends CountDownTimer {
    private TextView controlContent;

    public TermControlMatchingTimer(TextView controlContent, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.controlContent = controlContent;
    }

    @Override
    public void onFinish() {
        AlertTool.dismiss();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 4500 ms remaining shows as 4 seconds.
        controlContent.setText(App.getContext().getResources().getString(R.string.conjugate_rest_time) + (millisUntilFinished / 1000) + "秒");
    }
}
