/*
 * Sends an analytics event, attaching the parameters string as its only key when it is not blank,
 * and in the test environment also writes the event to logcat.
 */
package com.tormeren.lajibranch.helper

import android.content.Context
import android.util.Log
import cn.branonex.analytics.Analytics
import com.tormeren.lajibranch.app.CustomApplication

object EventReporter {
    fun logEvent(context: Context, eventId: String, parameters: String?) {
        if (CustomApplication.isTestEnv) {
            // Test environment only; the log line mirrors what is sent to analytics.
            Log.d("事件", eventId + (if (parameters.isNullOrBlank()) "" else " - $parameters"))
        }
        if (!parameters.isNullOrBlank()) {
            // For example, parameters "a" becomes the map {"a": 1.0}.
            val map = mapOf(parameters to 1.0)
            Analytics.onEvent(context, eventId, map)
        } else {
            Analytics.onEvent(context, eventId)
        }
    }
}
