/*
 * Brightens images through a native routine by holding pixels in a packed three-bytes-per-pixel
 * buffer. A Bitmap is converted to ARGB_8888, its pixels are copied out, and the fourth byte of
 * each pixel is dropped to form coreBuffer. adjustBrightness hands that buffer to the native code,
 * and caculateResult packs it back into a new opaque ARGB_8888 Bitmap that getResult returns. The
 * calls must run in that order, and caculateResult can run only once because it discards the
 * buffer. The static file variant chains load, enhance and save on the same file.
 */
package com.torneto.service.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 图片增强器
 *
 */
public class ImageEnhancer {
    private byte[] coreBuffer = null;
    private Bitmap result = null;
    private int width = 0;
    private int height = 0;
    private int byteCount = 0;

    public ImageEnhancer() {
        this.coreBuffer = new byte[0];
        this.width = 200;
        this.height = 200;
    }

    /**
     * Takes ownership of the bitmap: the bitmap and any converted copy are recycled, so the caller
     * must not use it afterwards.
     */
    public ImageEnhancer(Bitmap bitmap) {
        makeCoreBuffer(bitmap);
    }

    private void makeCoreBuffer(Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888)
        {
            Bitmap old = bitmap;
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            old.recycle();
        }

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        byteCount = bitmap.getByteCount();
        ByteBuffer tmp = ByteBuffer.allocate(byteCount);
        bitmap.copyPixelsToBuffer(tmp);
        bitmap.recycle();

        // 将bitmap转化为三通道图像，丢弃每个像素的第四个字节
        coreBuffer = new byte[width * height * 3];
        byte[] tmpBuffer = tmp.array();
        // Pixel k occupies bytes 4k to 4k+3 of the source and 3k to 3k+2 of coreBuffer. For
        // example, pixel 2 copies bytes 8 to 10 into bytes 6 to 8.
        for (int i = 0, j = 0; i < coreBuffer.length; i += 3, j += 4)
        {
            coreBuffer[i + 0] = tmpBuffer[j + 0];
            coreBuffer[i + 1] = tmpBuffer[j + 1];
            coreBuffer[i + 2] = tmpBuffer[j + 2];
        }
    }

    public void caculateResult() {
        ByteBuffer tmp = ByteBuffer.allocate(byteCount);
        byte[] tmpBuffer = tmp.array();
        for (int i = 0, j = 0; i < coreBuffer.length; i += 3, j += 4)
        {
            tmpBuffer[j + 0] = coreBuffer[i + 0];
            tmpBuffer[j + 1] = coreBuffer[i + 1];
            tmpBuffer[j + 2] = coreBuffer[i + 2];
            // The dropped byte is refilled with 255, so every output pixel is fully opaque.
            tmpBuffer[j + 3] = (byte)255;
        }
        // The position is reset to 0 because copyPixelsFromBuffer reads from the buffer's current
        // position.
        tmp.rewind();
        coreBuffer = null;
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.copyPixelsFromBuffer(tmp);
    }

    public Bitmap getResult() {
        return result;
    }

    public static Bitmap loadBitmap(File imageFile) {
        return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    public static void saveBitmap(Bitmap bitmap, File imageFile) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Always writes JPEG at quality 100 regardless of the file's extension and replaces
            // the file's contents. A file that cannot be opened is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /// main functions
    public native void adjustBrightness(byte[] buffer, int width, int height, int channelCount, boolean forWhiteBoard);

    public void adjustBrightness(boolean forWhiteBoard) {
        // The native method returns nothing, so any effect on the result must come from writes
        // into coreBuffer, the array that caculateResult later reads. The value 3 gives the bytes
        // per pixel.
        adjustBrightness(coreBuffer, width, height, 3, forWhiteBoard);
    }

    /**
     * Overwrites imageFile with the enhanced image, and leaves a file that cannot be decoded
     * untouched. Running out of memory is caught and printed, then followed by a
     * garbage-collection request.
     */
    public static void adjustBrightness(File imageFile, boolean forWhiteBoard) {
        try {
            Bitmap bitmap = loadBitmap(imageFile);
            if (null != bitmap) {
                ImageEnhancer enhancer = new ImageEnhancer(bitmap);
                enhancer.adjustBrightness(forWhiteBoard);
                enhancer.caculateResult();
                saveBitmap(enhancer.getResult(), imageFile);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Runtime.getRuntime().gc();
        }
    }

    /// jni
    static {
        // 装载库
        System.loadLibrary("image_enhancer");
    }
}
