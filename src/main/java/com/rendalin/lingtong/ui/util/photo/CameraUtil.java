package com.rendalin.lingtong.ui.util.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.rendalin.lingtong.ui.Constants;

import java.io.File;

/**
 * 拍照：每次生成新的照片文件，相机把照片写到这里
 */
public class CameraUtil {

    private static String realFilePath = "";

    /**
     * Directory of the captured and compressed photos, created when missing.
     */
    public static String getFilePath() {
        File dir = new File(Constants.DEFAULT_DISK_IMAGE_PATH + "camera/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Path of the last photo asked for, or "" when the camera wrote nothing there.
     */
    public static String getRealFilePath() {
        return new File(realFilePath).isFile() ? realFilePath : "";
    }

    /**
     * Below API 24 the camera is handed a file uri.
     */
    public static Intent getCameraIntent() {
        return getCameraIntent(Uri.fromFile(newPhotoFile()));
    }

    /**
     * From API 24 the file is shared through the app's FileProvider ("<package>.provider").
     */
    public static Intent getCameraIntent(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return getCameraIntent();
        }
        Intent intent = getCameraIntent(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newPhotoFile()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static Intent getCameraIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    private static File newPhotoFile() {
        File file = new File(getFilePath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        realFilePath = file.getAbsolutePath();
        return file;
    }
}
