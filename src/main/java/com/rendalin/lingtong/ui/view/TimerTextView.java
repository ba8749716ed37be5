/*
 * Counts down from a start time read from XML and shows it as HH:MM:SS. start() launches a
 * short-lived thread whose only job is to post a delayed REFRESH_UI message to myHandler. From
 * then on, each handled message calls computeTime(), redraws the text and posts the next message
 * one second later. When computeTime() reports the end, or the view becomes GONE, stop() drops
 * pending messages, restores the original time, shows 00:00:00 and calls the registered
 * TimerProcessor's onFinish(). hour, minute and second are the countdown state that computeTime()
 * changes and reset() restores.
 */
package com.rendalin.lingtong.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

/**
 * 计时器定义的一个TextView
 */
public class TimerTextView extends TextView {

    /**
     * 用于计时的线程
     */
    private Thread mainThread;

    /**
     * 计时器执行开始和结束处理类
     */
    private TimerProcessor timerProcessor;

    // 原始时间
    private int originalHour;
    private int originalMinute;
    private int originalSecend;

    // 当前时间
    private int hour;
    private int minute;
    private int second;

    // 初始化文字
    private final String orginalTimerText = "00:00:00";

    // 刷新UI
    private final int REFRESH_UI = 1000;

    public TimerTextView(Context context) {
        super(context);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimerTextView);
        // Indexes 0, 1 and 2 of the TimerTextView styleable give hours, minutes and seconds, each
        // defaulting to 0, and the current values start as copies of them.
        originalHour = ta.getInteger(0, 0);
        hour = originalHour ;
        originalMinute = ta.getInteger(1, 0);
        minute = originalMinute;
        originalSecend = ta.getInteger(2, 0);
        second = originalSecend;
        ta.recycle();

        // 默认初始化为 00:00:00
        this.setText(orginalTimerText);
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    // UI刷新
                    boolean isFinish = computeTime();
                    if (isFinish) {
                        // 执行结束
                        stop();
                    } else {
                        // 刷新
                        setText();
                        // 间隔一秒再次处理
                        this.sendEmptyMessageDelayed(REFRESH_UI, 1000);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 计数器结束完成
     */
    private boolean computeTime() {
        // 减一个
        second--;
        // Borrows like a clock: 00:01:00 becomes 00:00:59 and returns false, while from 00:00:00
        // second and minute wrap to 59 and hour reaches -1, so it returns true and a zero start
        // time ends on the first tick.
        if (second < 0) {
            minute--;
            second = 59;

            if (minute < 0) {
                minute = 59;
                hour--;

                if (hour < 0) {
                    // 倒数计时结束
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取两位数数字. 当数字<10时，会自动加上一个前导0.
     *
     * @param number 要转换的数字
     */
    private String getDoubleDigitNumber(int number) {
        String strNumber;

        // Only 0 to 9 get a leading zero: 7 gives "07", 100 gives "100", and a negative value is
        // not padded.
        if (number >= 0 && number < 10) {
            // 小于10前面加0
            strNumber = "0" + String.valueOf(number);
        } else {
            // 其他情况不加0
            strNumber = String.valueOf(number);
        }

        return strNumber;
    }

    /**
     * 设置文本
     */
    private void setText() {
        String hourRes = getDoubleDigitNumber(hour);
        String minuteRes = getDoubleDigitNumber(minute);
        String secondRes = getDoubleDigitNumber(second);

        String content = hourRes + ":" + minuteRes + ":" + secondRes;
        // Calls the inherited setText(CharSequence) overload, not this no-argument method.
        setText(content);
    }

    public void registerTimerProcessor(TimerProcessor timerProcessor) {
        this.timerProcessor = timerProcessor;
    }

    /**
     * 开始计数
     */
    public void start() {
        // 主线程
        mainThread = new Thread(new TimerRunnable());
        // The thread only posts the first delayed message and then ends, and myHandler does the
        // actual ticking.
        mainThread.start();

        // 刷新一次
        setText();

        // onStart() fires after the first redraw, while the first tick is still a second away.
        if (timerProcessor != null) {
            timerProcessor.onStart();
        }
    }

    /**
     * 停止计时器
     */
    public synchronized void stop() {
        // 取消待处理的刷新，计时器复位
        myHandler.removeMessages(REFRESH_UI);
        // Restores the configured start time so a later start() counts from it again, though the
        // text goes back to 00:00:00.
        reset();

        mainThread = null;

        // onFinish() runs on natural expiry and also on any manual or visibility-triggered stop,
        // including one made when the timer was never started.
        if (timerProcessor != null) {
            timerProcessor.onFinish();
        }
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        // Only GONE stops the countdown, and INVISIBLE leaves it running.
        if (visibility == View.GONE) {
            stop();
        }
    }

    /**
     * 重新设置
     */
    private void reset() {
        hour = originalHour;
        minute = originalMinute;
        second = originalSecend;

        this.setText(orginalTimerText);
    }

    /**
     * 计时器执行开始和结束处理类
     */
    public interface TimerProcessor {
        public void onStart();

        public void onFinish();
    }

    /**
     * 执行计时器
     */
    class TimerRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // 每隔一秒
            myHandler.sendEmptyMessageDelayed(REFRESH_UI, 1000);
        }
    }
}
