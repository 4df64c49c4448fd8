/*
 * Extension functions that let an Activity, a Fragment or a View report an analytics event through
 * AnalyticsTracker. Each one ends in trackContextEvent.
 */
package com.tormeren.lajibranch.app

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment

fun Activity.stat(eventId: String, label: String) {
    trackContextEvent(this, eventId, label)
}

/**
 * A Fragment that is not attached has a null activity, and then nothing is sent.
 */
fun Fragment.stat(eventId: String, label: String) {
    this.activity?.let { trackContextEvent(it, eventId, label) }
}

fun View.stat(eventId: String, label: String) {
    trackContextEvent(this.context, eventId, label)
}

/**
 * An empty label sends the plain event. Any other label, even one made only of spaces, goes out as
 * a one-entry map.
 */
fun trackContextEvent(ctx: Context, eventId: String, label: String) {
    if (label.isEmpty()) {
        AnalyticsTracker.trackEvent(ctx, eventId)
    } else {
        AnalyticsTracker.trackEvent(ctx, eventId, label)
    }
}
