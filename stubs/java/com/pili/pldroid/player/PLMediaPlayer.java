// Stands in for PLDroid's native live-stream player: keeps its source, display and state, decodes and draws
// nothing; a live stream never completes.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class PLMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AVOptions options;
    private PLOnPreparedListener onPreparedListener;
    private PLOnInfoListener onInfoListener;
    private String dataSource;
    private SurfaceHolder display;
    private boolean looping;
    private boolean playing;
    private boolean released;

    public PLMediaPlayer(Context context, AVOptions options) {
        this.options = options;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        onInfoListener = listener;
    }

    /** No wake lock is taken: nothing plays. */
    public void setWakeMode(Context context, int mode) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /** Reports on the main looper that the source is prepared, with the milliseconds preparing took. */
    public void prepareAsync() {
        final long begin = SystemClock.uptimeMillis();
        handler.post(() -> {
            if (!released && onPreparedListener != null) {
                onPreparedListener.onPrepared((int) (SystemClock.uptimeMillis() - begin));
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        released = true;
        handler.removeCallbacksAndMessages(null);
    }
}
