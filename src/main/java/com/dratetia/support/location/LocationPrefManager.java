package com.dratetia.support.location;

import android.content.Context;

/**
 * 定位城市（见 {@link LocationUtils}）
 */
public class LocationPrefManager {

    public static String getCity(Context context) {
        return LocationUtils.getCity(context);
    }

    public static String getCityCode(Context context) {
        return LocationUtils.getGaodCityCode(context);
    }
}
