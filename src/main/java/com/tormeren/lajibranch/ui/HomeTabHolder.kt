/*
 * Fills three home-tab views with a title, a shared text color selector and an icon. The
 * constructor matches each view by its position to a title/icon field pair, then styles all three
 * at once using the first view's context.
 */
package com.tormeren.lajibranch.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.tormeren.lajibranch.R

/**
 * Expects at least three views, each containing R.id.title and R.id.imageview_icon; views past
 * index 2 are ignored. With fewer, applyTabs reads an unset lateinit field and throws
 * UninitializedPropertyAccessException, and an empty list fails earlier at tabViews[0].
 */
internal class HomeTabHolder(tabViews: List<View>) {

    private lateinit var tabTitle1: TextView
    private lateinit var tabIcon1: ImageView

    private lateinit var tabTitle2: TextView
    private lateinit var tabIcon2: ImageView

    private lateinit var tabTitle3: TextView
    private lateinit var tabIcon3: ImageView

    init {
        tabViews.forEachIndexed { index, view ->
            when (index) {
                0 -> {
                    tabTitle1 = view.findViewById(R.id.title)
                    tabIcon1 = view.findViewById(R.id.imageview_icon)
                }
                1 -> {
                    tabTitle2 = view.findViewById(R.id.title)
                    tabIcon2 = view.findViewById(R.id.imageview_icon)
                }
                2 -> {
                    tabTitle3 = view.findViewById(R.id.title)
                    tabIcon3 = view.findViewById(R.id.imageview_icon)
                }
            }
        }
        applyTabs(tabViews[0].context)
    }

    private fun applyTabs(context: Context) {
        tabTitle1.text = context.resources.getString(R.string.home_tab1_title)
        // Every tab gets the same color state list, so each title's color follows its own view
        // state as defined by the selector resource.
        tabTitle1.setTextColor(ResourcesCompat.getColorStateList(context.resources, R.color.selector_home_tab_text_color, null))
        tabIcon1.setImageResource(R.drawable.home_tab1_icon)


        tabTitle2.text = context.resources.getString(R.string.home_tab2_title)
        tabTitle2.setTextColor(ResourcesCompat.getColorStateList(context.resources, R.color.selector_home_tab_text_color, null))
        tabIcon2.setImageResource(R.drawable.home_tab2_icon)

        tabTitle3.text = context.resources.getString(R.string.home_tab3_title)
        tabTitle3.setTextColor(ResourcesCompat.getColorStateList(context.resources, R.color.selector_home_tab_text_color, null))
        tabIcon3.setImageResource(R.drawable.home_tab3_icon)
    }

}
