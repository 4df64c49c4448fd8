package com.dratetia.support.location;

import android.content.Context;

import com.dratetia.support.prefs.PrefsUtils;

/**
 * 读取保存的定位信息（pre_location_* 偏好）；未保存时为空串
 */
public class LocationUtils {

    public static String getLatitude(Context context) {
        // Saved as strings; callers parse the numbers themselves.
        return getPreference(context, "pre_location_lat", "");
    }

    public static String getLongitude(Context context) {
        return getPreference(context, "pre_location_lng", "");
    }

    public static String getGaodCityCode(Context context) {
        return getPreference(context, "pre_location_city_code", "");
    }

    public static String getCity(Context context) {
        return getPreference(context, "pre_location_city", "");
    }

    public static String getAddress(Context context) {
        return getPreference(context, "pre_location_address", "");
    }

    /**
     * The city code that is reported as the device's location.
     */
    public static String getLocation(Context context) {
        // Same value as getGaodCityCode; callers reporting the location go through this one.
        return getGaodCityCode(context);
    }

    /**
     * Every getter here reads PrefsUtils with its own pre_location_ key.
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        return PrefsUtils.getString(context, key, defaultValue);
    }
}
