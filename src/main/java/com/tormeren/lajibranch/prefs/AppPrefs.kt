/*
 * Exposes app settings as properties backed by the application's default SharedPreferences. Each
 * getter reads a stored value and falls back to a fixed default when the key is absent. Each
 * setter writes asynchronously with apply().
 */
package com.tormeren.lajibranch.prefs

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.tormeren.lajibranch.app.CustomApplication

object AppPrefs {

    /**
     * The preferences are looked up on every access rather than cached, so
     * CustomApplication.appContext must already be set before any property is read or written.
     */
    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(CustomApplication.appContext)

    var currentCity: String
        get() = prefs.getString("currentCity", "上海市") ?: "上海市"
        set(value) = prefs.edit().putString("currentCity", value).apply()

    var currentCityCode: String
        get() = prefs.getString("currentCityCode", "021") ?: "021"
        set(value) = prefs.edit().putString("currentCityCode", value).apply()

    var deviceTokenUpdateTime: Long
        get() = prefs.getLong("deviceTokenUpdateTime", 0L)
        set(value) = prefs.edit().putLong("deviceTokenUpdateTime", value).apply()

    var dbVersion: Int
        get() = prefs.getInt("dbVersion", -1)
        set(value) = prefs.edit().putInt("dbVersion", value).apply()
}
