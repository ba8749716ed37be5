package com.rendalin.lingtong.ui.util.photo;

import android.graphics.Bitmap;

import com.rendalin.lingtong.ui.Constants;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪后的头像保存在固定文件中，由用户信息页读取上传
 */
public class CropUtil {

    public static String getRealFilePath() {
        return Constants.DEFAULT_DISK_IMAGE_PATH + "crop_header.jpg";
    }

    public static void saveBitmap2Crop(Bitmap bitmap) {
        File file = new File(getRealFilePath());
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
