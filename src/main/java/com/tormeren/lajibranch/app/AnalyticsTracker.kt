/*
 * Supplies session details to the Analytics library and forwards event ids to it.
 * CustomApplication registers this object as the info provider in Analytics.init. The stat
 * extension functions call trackEvent, which echoes each event to Logcat only when envMode is 2
 * and then sends it.
 */
package com.tormeren.lajibranch.app

import android.content.Context
import android.util.Log

import cn.branonex.analytics.Analytics
import cn.branonex.analytics.SessionInfo
import com.dratetia.support.location.LocationUtils
import com.tormeren.lajibranch.prefs.AppPrefs

import java.util.HashMap

object AnalyticsTracker : SessionInfo.InfoProvider {

    // The app has no login: no user id goes into the logs.
    override fun getUserId(context: Context): String? = null

    /**
     * The city code comes from AppPrefs. Latitude and longitude come from LocationUtils using
     * CustomApplication.appContext, which must already be set when the library asks for them.
     */
    override fun getCityCode(): String = AppPrefs.currentCityCode

    override fun getLatitude(): String? = LocationUtils.getLatitude(CustomApplication.appContext)

    override fun getLongitude(): String? = LocationUtils.getLongitude(CustomApplication.appContext)

    fun trackEvent(ctx: Context, eventId: String) {
        if (CustomApplication.isTestEnv) {
            Log.i("事件", eventId)
        }
        sendEvent(ctx, eventId)
    }

    /**
     * The labelled variant logs "eventId - label" in the test environment before sending.
     */
    fun trackEvent(ctx: Context, eventId: String, label: String) {
        if (CustomApplication.isTestEnv) {
            Log.i("事件", "$eventId - $label")
        }
        sendEventWithLabel(ctx, eventId, label)
    }
    private fun sendEvent(context: Context, eventId: String) {
        Analytics.onEvent(context, eventId)
    }

    private fun sendEventWithLabel(context: Context, eventId: String, label: String) {
        // A label becomes a one-entry map with the value 1.0. For example, the label "open" is
        // sent as {open=1.0} under the event id.
        val map = HashMap<String, Double>()
        map[label] = 1.0
        Analytics.onEvent(context, eventId, map)
    }
}
