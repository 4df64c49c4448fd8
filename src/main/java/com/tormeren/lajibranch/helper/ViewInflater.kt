/*
 * Inflates a layout with this group as the parent for its layout params, attaching it only when
 * attachToRoot is true.
 */
package com.tormeren.lajibranch.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}
