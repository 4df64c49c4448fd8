/*
 * Registers a push listener with the support library's push manager and reports the device's push
 * token to the server at most once every two hours. AppPrefs.deviceTokenUpdateTime is the throttle
 * shared by both reporting paths. init reports at once if a token already exists, and onRegistered
 * reports when the push service delivers one, both through reportIfDue. Notification clicks are
 * read as JSON and either open a start page with a link or launch the app.
 */
package com.tormeren.lajibranch.helper

import android.content.Context
import android.content.Intent
import com.tormeren.lajibranch.api.PushApi
import com.tormeren.lajibranch.prefs.AppPrefs
import com.dratetia.support.api.ApiClient
import com.dratetia.support.cache.EmptyCallback
import com.dratetia.support.location.LocationUtils
import com.dratetia.support.push.PushCallback
import com.dratetia.support.push.PushManager as PushUtil
import com.dratetia.support.common.util.Logger
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object PushManager {

    fun init(context: Context) {
        PushUtil.getInstance().init(context, PushListener(context))

        val clientId = getClientId(context)
        val type = PushUtil.getInstance().pushType
        if (!clientId.isNullOrBlank()) {
            reportIfDue(context, type, clientId)
        }
    }

    fun getClientId(context: Context): String? {
        return PushUtil.getInstance().getToken(context)
    }

    private fun reportIfDue(context: Context, type: Int, token: String) {
        // For example, the interval is 7,200,000 ms, so a report at 10:00 blocks further reports
        // until 12:00.
        val interval = TimeUnit.HOURS.toMillis(2)
        if (token.isBlank()) {
            return
        }
        if (System.currentTimeMillis() - AppPrefs.deviceTokenUpdateTime < interval) {
            return
        }

        val api = ApiClient.create(PushApi::class.java)
        // Both requests use EmptyCallback, so their results are ignored, and the timestamp below
        // is set even if they fail.
        api.updateUser(
            type,
            token,
            8,
            14,
            255,
            1,
            null,
            "-1"
        ).enqueue(EmptyCallback())

        val location = LocationUtils.getLocation(context)
        if (!location.isNullOrBlank()) {
            api.updateLocation(token, "GAODE", location).enqueue(EmptyCallback())
        }

        AppPrefs.deviceTokenUpdateTime = System.currentTimeMillis()
    }

    private class PushListener(private val context: Context) : PushCallback {

        override fun onMessage(message: String?) {
        }

        override fun onNotificationShown(message: String?) {
            Logger.log("onNotificationMessageArrived is called. $message")
        }

        override fun onNotificationClicked(message: String?) {
            Logger.log("onNotificationMessageClicked is called. $message")
            if (message.isNullOrBlank()) {
                return
            }
            try {
                val json = JSONObject(message)
                // A missing "T" counts as type 0. Only type 0 with an "L" link opens the start
                // page; every other case, including JSON that cannot be parsed, launches the app.
                val type = if (json.has("T")) json.getInt("T") else 0
                if (type == 0) {
                    if (!json.has("L")) {
                        openApp(context)
                        return
                    }
                    val url = json.getString("L")
                    IntentHelper.openStartPage(context, 1, url)
                } else {
                    openApp(context)
                }
            } catch (e: Exception) {
                openApp(context)
            }
        }

        private fun openApp(context: Context) {
            // getLaunchIntentForPackage can return null, and in that case nothing is started.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launchIntent != null) {
                launchIntent.setPackage(context.packageName)
                // NEW_TASK is needed because the stored context may not be an Activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(launchIntent)
            }
        }

        /**
         * A null token is skipped here, and blank tokens are rejected inside reportIfDue.
         */
        override fun onRegistered(type: Int, token: String?) {
            if (token != null) {
                reportIfDue(context, type, token)
            }
        }
    }
}
