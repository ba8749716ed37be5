// Stands in for Vitamio's native media player: keeps its source, play state and listeners, opens the source (a file or
// an HTTP address) but decodes and draws nothing; playing ends after the duration the source's metadata gives (at once
// when it gives none). A source that can't be read is reported to the error listener.
package io.vov.vitamio;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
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

    /**
     * Opens the source off the main looper, then reports on it: buffering start and end once it has data to play, an
     * error when it can't be read.
     */
    public void prepareAsync() {
        String source = path;
        new Thread(() -> {
            boolean readable = readable(source);
            handler.post(() -> {
                if (!readable) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                    }
                } else if (onInfoListener != null) {
                    onInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_START, 0);
                    onInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, 0);
                }
            });
        }, "vitamio-prepare").start();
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

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Whether the source gives data: a file, or what an HTTP address answers with 200. */
    private static boolean readable(String path) {
        try (InputStream in = path.matches("(?i)https?://.*") ? new URL(path).openStream() : new FileInputStream(path)) {
            return in.read() >= 0;
        } catch (IOException | RuntimeException e) {
            return false; // none there, or no source at all
        }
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
