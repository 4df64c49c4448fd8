package com.dratetia.support.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dratetia.support.common.utils.codec.Encoder;

/**
 * Description: 设备与应用信息
 */
public class DeviceInfo {

    /**
     * The client UDID: a digest of the device's ANDROID_ID and the package, stable for this app on this device.
     */
    public static String getUdid(Context context) {
        // ANDROID_ID can be null, and concatenation then yields the text "null" before the package
        // name.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Encoder.encode(androidId + context.getPackageName());
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Missing package info or versionName gives "" rather than null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for unknown.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The market channel: the package of the store that installed the app, empty when installed otherwise.
     */
    public static String getChannel(Context context) {
        // This is null when the app was installed from a file or adb.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getScreenWidth(Context context) {
        // The width is in pixels and follows the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Asks the media scanner to add the file to the gallery.
     */
    public static void notifyMediaScan(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for no extra data; versionName and versionCode are always filled.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
