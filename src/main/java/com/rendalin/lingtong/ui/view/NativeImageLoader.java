package com.rendalin.lingtong.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thumbnails of local image files: decoded (shrunk towards the given size) on a background thread,
 * kept in a memory cache keyed by path, and handed back on the main thread.
 */
public class NativeImageLoader {
    private static final NativeImageLoader instance = new NativeImageLoader();
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService imageThreadPool = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }

    private NativeImageLoader() {
        // An eighth of the heap, counted in bytes.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return instance;
    }

    /**
     * The cached thumbnail of path, or null when it has not been loaded yet.
     */
    public Bitmap loadMemoryImage(String path, Point point) {
        return path == null ? null : memoryCache.get(path);
    }

    /**
     * Returns the cached thumbnail at once; otherwise returns null and decodes the file in the
     * background, then calls back on the main thread (with null if the file cannot be decoded).
     * A null point keeps the full size.
     */
    public Bitmap loadNativeImage(final String path, final Point point, final NativeImageCallBack callBack) {
        Bitmap bitmap = loadMemoryImage(path, point);
        if (bitmap == null && path != null) {
            imageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap decoded = decodeThumbBitmapForFile(path, point);
                    if (decoded != null) {
                        memoryCache.put(path, decoded);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onImageLoader(decoded, path);
                        }
                    });
                }
            });
        }
        return bitmap;
    }

    private static Bitmap decodeThumbBitmapForFile(String path, Point point) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        if (point != null && point.x > 0 && point.y > 0) {
            options.inSampleSize = Math.max(1, Math.min(options.outWidth / point.x, options.outHeight / point.y));
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
