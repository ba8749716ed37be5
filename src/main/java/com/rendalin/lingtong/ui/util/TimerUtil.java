/*
 * Counts down from given hours, minutes and seconds, reporting each second to a registered
 * TimerProcessor. start launches a thread whose only job is to post the first delayed message.
 * From then on the Handler, running on the looper of the thread that built this object, decrements
 * the time, reports onTick and reposts itself every 1000 ms. When the count passes zero, stop
 * clears pending messages, restores the original values so the timer can run again, and reports
 * onFinish.
 */
package com.rendalin.lingtong.ui.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

public class TimerUtil {
    /*
     * 原始时间时分秒变量
     */
    private int originalHour = 0;
    private int originalMinute = 0;
    private int originalSecend = 0;
    /*
     * 倒计时时间时分秒变量
     */
    private int hour = 0;
    private int minute = 0;
    private int second = 0;
    /**
     * 用来循环执行倒计时的线程
     */
    private Thread mainThread;
    /**
     * 用来在执行倒计时的过程中，更新UI界面的时间。
     */
    private final int REFRESH_UI = 1000;
    /**
     * 视图刷新
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_UI:
                    // 根据全局变量更新UI界面的时间
                    boolean isFinish = computeTime();
                    if (isFinish) {
                        stop();
                    } else {
                        if (timerProcessor != null) {
                            timerProcessor.onTick(hour, minute, second);
                        }
                        // Reposting from inside the handler keeps the chain going; stop breaks it
                        // by removing pending messages.
                        myHandler.sendEmptyMessageDelayed(REFRESH_UI, 1000);
                    }
                    break;
            }
        }
    };

    public TimerUtil(int second) {
        originalSecend = second;
        this.second = second;
    }

    public TimerUtil(int minute, int second) {
        originalMinute = minute;
        this.minute = minute;
        originalSecend = second;
        this.second = second;
    }

    public TimerUtil(int hour, int minute, int second) {
        originalHour = hour;
        this.hour = hour;
        originalMinute = minute;
        this.minute = minute;
        originalSecend = second;
        this.second = second;
    }

    public interface TimerProcessor {
        void onStart();

        void onTick(int hour, int minute, int second);

        void onFinish();
    }

    private TimerProcessor timerProcessor;

    /**
     * Only one processor is held; registering again replaces it, and with null the callbacks are
     * skipped.
     */
    public void registerTimerProcessor(TimerProcessor timerProcessor) {
        this.timerProcessor = timerProcessor;
    }

    /**
     * 启动定时器
     */
    public void start() {
        mainThread = new Thread(new TimerRunnable());
        mainThread.start();
        if (timerProcessor != null) {
            timerProcessor.onStart();
        }
    }

    /**
     * 结束定时器
     */
    public synchronized void stop() {
        myHandler.removeMessages(REFRESH_UI);
        reset();
        mainThread = null;
        if (timerProcessor != null) {
            timerProcessor.onFinish();
        }
    }

    /**
     * 重新设置
     */
    private void reset() {
        hour = originalHour;
        minute = originalMinute;
        second = originalSecend;
    }

    /**
     * 倒计时计算
     */
    private boolean computeTime() {
        // Borrows down the units: from 0:1:0 it gives 0:0:59, while from 0:0:0 both second and
        // minute wrap, hour goes to -1 and true is returned. So a 5-second timer ticks 4, 3, 2, 1,
        // 0 and finishes on the sixth message, about six seconds after start.
        second--;
        if (second < 0) {
            minute--;
            second = 59;
            if (minute < 0) {
                minute = 59;
                hour--;
                if (hour < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通过线程倒计时
     */
    class TimerRunnable implements Runnable {
        @Override
        public void run() {
            // 从hour:minute:second倒计时到0:0:0停止
            myHandler.sendEmptyMessageDelayed(REFRESH_UI, 1000);
        }
    }

}
