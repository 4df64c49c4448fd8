/*
 * Creates a low-importance notification channel for downloads the first time it is asked for on
 * Android 8.0 and later, and returns its id on every version so callers can build notifications
 * with it.
 */
package com.dratetia.support.compat.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.dratetia.support.compat.R

object NotificationChannelHelper {

    fun ensureDownloadChannel(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getNotificationManager(context)
            // The channel is created only once; later calls find it by id and skip creation.
            if (notificationManager.getNotificationChannel("DownloadChannel") == null) {
                val channelName = context.getString(R.string.cls_notification_channel_download)
                val channelImportance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel("DownloadChannel", channelName, channelImportance)
                notificationManager.createNotificationChannel(channel)
            }
        }
        return "DownloadChannel"
    }

    private fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
