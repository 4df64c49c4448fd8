package com.tormeren.lajibranch.helper

import android.os.Build

/**
 * Matches API 29 only; every other version keeps the default back handling.
 */
object BackPressGuard {

    /**
     * On Android 10 the default back handling of a task's root activity keeps the activity alive behind the
     * launcher, and it leaks; there back finishes the activity directly.
     */
    fun shouldFinish(): Boolean = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
}
