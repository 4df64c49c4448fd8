/*
 * Thin wrappers over the AndroidX permission helpers that log and return early when called with no
 * permission names.
 */
package com.dratetia.module.feedback.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dratetia.support.common.util.Logger;

public class PermissionUtils {

    /**
     * True only when every listed permission is granted. The loop stops at the first denied one
     * and logs its name, and an empty list yields false.
     */
    public static boolean hasPermissions(Context checkContext, String... permissions) {
        if (permissions.length <= 0) {
            Logger.warn("WTF! no permission?");
            return false;
        }

        boolean hasAllPermission = true;
        for (String permission : permissions) {
            int checkResult = ContextCompat.checkSelfPermission(checkContext, permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                Logger.info("no permission: " + permission);
                hasAllPermission = false;
                break;
            }
        }
        return hasAllPermission;
    }


    public static void requestPermissions(Activity context, int requestCode, String... permissions) {
        if (permissions.length <= 0) {
            Logger.warn("WTF! no permission?");
            return;
        }

        // The user's answer arrives later, through the activity's onRequestPermissionsResult with
        // this requestCode.
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }
}
