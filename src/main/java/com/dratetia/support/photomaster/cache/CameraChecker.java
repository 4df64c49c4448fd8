/*
 * Reports whether the device declares the camera system feature, read from the context's package
 * manager.
 */
package com.dratetia.support.photomaster.cache;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CameraChecker {
    public static boolean hasCamera(Context context){
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
