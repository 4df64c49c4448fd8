/*
 * Logs an incoming deep-link URI unless the activity is destroyed, and returns false on both
 * paths.
 */
package com.tormeren.lajibranch.helper

import android.app.Activity
import android.net.Uri
import com.dratetia.support.common.util.ActivityUtils
import com.dratetia.support.common.util.Logger

object LinkOpener {
    
    /**
     * 处理深度链接
     */
    fun handleUri(activity: Activity?, data: Uri): Boolean {
        if (ActivityUtils.isDestroyed(activity)) {
            return false
        }

        Logger.debug(data.toString())
        return false
    }
}
