package com.dratetia.support.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Description: 读取应用默认 SharedPreferences
 */
public class PrefsUtils {

    /**
     * Reads the app's default preferences and gives defaultValue when the key is absent.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
