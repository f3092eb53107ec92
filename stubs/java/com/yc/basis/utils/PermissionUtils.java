// Stand-in for the maker's base library (com.yc.basis), written from its callers in this app.
package com.yc.basis.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /** True when all are granted; otherwise shows the reason, requests them and returns false. */
    public static boolean isPermission(Activity a, String reason, String[] perms, int code) {
        if (hasMediaGranted(a, perms)) {
            return true;
        }
        Toaster.toast(reason);
        ActivityCompat.requestPermissions(a, perms, code);
        return false;
    }

    public static String[] mediaReadPermissions() {
        return new String[]{Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** True when the list is not empty and every permission in it is granted. */
    public static boolean hasMediaGranted(Activity a, String[] permissions) {
        if (a == null || permissions == null || permissions.length == 0) {
            return false;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(a, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
