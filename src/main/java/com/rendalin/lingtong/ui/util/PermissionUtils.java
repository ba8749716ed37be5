/*
 * Checks the storage-write and audio-record runtime permissions and, if either is missing, asks
 * for them, reporting whether the caller can proceed right away.
 */
package com.rendalin.lingtong.ui.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

@SuppressLint("NewApi")
@TargetApi(23)
public class PermissionUtils {

    private static String[] PERMISSIONS_CAMERA_AND_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };


    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isGrantExternalRW(Activity activity, int requestCode) {
        // Below Android M permissions are granted at install, so the method returns true without
        // checking.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int writePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int audioPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (writePermission != PackageManager.PERMISSION_GRANTED
                    || audioPermission != PackageManager.PERMISSION_GRANTED) {
                // The request covers all three entries of the array, read storage included; the
                // answer arrives later in the activity's onRequestPermissionsResult under
                // requestCode, so false is returned now.
                activity.requestPermissions(PERMISSIONS_CAMERA_AND_STORAGE, requestCode);
                return false;
            }
        }
        return true;
    }
}
