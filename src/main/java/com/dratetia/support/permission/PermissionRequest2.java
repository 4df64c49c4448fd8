/*
 * Entry points that ask for several runtime permissions at once and report through a
 * MultiPermissionCallback. Below API 23 every name is reported granted at once, without a platform
 * call. From API 23 the callback and names go into the PermissionManager singleton, and then
 * either a helper activity is launched or the given AppCompatActivity runs the request itself.
 */
package com.dratetia.support.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dratetia.support.permission.a.MultiPermissionCallback;
import com.dratetia.support.permission.b.Permission;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest2 {

    public static void request(@NonNull Context context, MultiPermissionCallback callback, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A null or empty list returns before any callback, so the caller hears nothing back.
            if (permissions == null || permissions.length == 0) {
                return;
            }
            List<Permission> toGrant = new ArrayList<>();
            for (String permission : permissions) {
                // Granted with no rationale, since before API 23 permissions are granted at
                // install.
                toGrant.add(new Permission(permission, true, false));
            }
            callback.onGranted(toGrant);
        } else {
            PermissionManager.getInstance().setup(callback, permissions);
            // A non-Activity context has no task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context instanceof Activity) {
                Intent intent = new Intent(context, SimpleApplyMultiPermissionActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, SimpleApplyMultiPermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public static void request(@NonNull Context context, String[] permissions, MultiPermissionCallback callback) {
        request(context, callback, permissions);
    }

    public static void request(@NonNull Activity activity, String[] permissions, MultiPermissionCallback callback) {
        // A plain Activity returns without any callback, since the request below needs an
        // AppCompatActivity owner.
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (permissions == null || permissions.length == 0) {
                return;
            }
            List<Permission> toGrant = new ArrayList<>();
            for (String permission : permissions) {
                toGrant.add(new Permission(permission, true, false));
            }
            callback.onGranted(toGrant);
        } else {
            PermissionManager.getInstance().setup(callback, permissions);
            PermissionManager.getInstance().requestPermissions((AppCompatActivity) activity);
        }
    }


    /**
     * The host activity forwards its permission results here; only codes 1001 and 1002 produce
     * callbacks.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
