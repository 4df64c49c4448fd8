package com.tormeren.lajibranch.helper

import android.app.Activity
import android.net.Uri
import com.dratetia.support.util.common.ActivityUtils
import com.dratetia.support.util.common.Logger

object LinkOpener {
    
    /**
     * 处理深度链接
     */
    fun handleUri(activity: Activity?, data: Uri): Boolean {
        // A destroyed activity is never handled.
        if (ActivityUtils.isDestroyed(activity)) {
            return false
        }

        Logger.logDebug(data.toString())
        // Only logs the link; every call returns false, so no link is treated as handled.
        return false
    }
}
