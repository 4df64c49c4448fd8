/*
 * Reads the "initInOtherProcess" flag from the private "crash_handle" preferences through the
 * application context, fetching them again on each access; a missing key reads as false.
 */
package com.tormeren.lajibranch.crash

import android.content.Context
import android.content.SharedPreferences
import com.tormeren.lajibranch.app.CustomApplication

object CrashHandleConfig {
    val isInitInOtherProcess: Boolean
        get() = preferences.getBoolean("initInOtherProcess", false)
    private val preferences: SharedPreferences
        get() = CustomApplication.appContext.getSharedPreferences("crash_handle", Context.MODE_PRIVATE)
}
