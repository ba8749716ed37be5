package com.torneto.service.service.upgrade;

import android.os.Environment;

import java.io.File;

public class UpgradeManagerTool {

    /**
     * <external storage>/lingtong/<subDir>/, created when missing. The path ends with "/", so a
     * file name can be appended directly.
     */
    public static String getFileSavePath(String subDir) {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lingtong/" + subDir + "/";
        File dir = new File(savePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return savePath;
    }

    public static boolean isNewVersion(int curVersion, int newestVersion) {
        return newestVersion > curVersion;
    }
}
