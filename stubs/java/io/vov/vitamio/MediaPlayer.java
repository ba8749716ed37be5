// Stands in for Vitamio's native media player: keeps its source, play state and listeners, decodes and draws
// nothing; playing ends after the duration the source's metadata gives (at once when it gives none).
package io.vov.vitamio;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private String path;
    private long duration;
    private long position;
    private long startedAt;
    private boolean playing;
    private final Runnable completion = () -> {
        playing = false;
        position = 0;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    };

    public void setDataSource(String path) {
        stop();
        this.path = path;
        duration = readDuration(path);
    }

    /** Reports buffering start and end on the main looper, as a player does once it has data to play. */
    public void prepareAsync() {
        handler.post(() -> {
            if (onInfoListener != null) {
                onInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_START, 0);
                onInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
            }
        });
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            position += SystemClock.uptimeMillis() - startedAt;
            handler.removeCallbacks(completion);
        }
    }

    public void stop() {
        playing = false;
        position = 0;
        handler.removeCallbacks(completion);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private static long readDuration(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException | IOException e) {
            return 0;
        }
    }
}
