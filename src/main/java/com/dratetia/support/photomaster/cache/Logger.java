/*
 * Writes error messages to the Android log at error level under one fixed tag.
 */
package com.dratetia.support.photomaster.cache;

import android.util.Log;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Logger {
    public static void logError(String error){
        Log.e("CLPhotoMaster", error);
    }
}
