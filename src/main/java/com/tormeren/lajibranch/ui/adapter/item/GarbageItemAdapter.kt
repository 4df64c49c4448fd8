/*
 * Binds a DBGarbageModel to a row showing its name. Tapping the name logs an analytics event
 * chosen by the item's type, then opens GarbageActivity for that name.
 */
package com.tormeren.lajibranch.ui.adapter.item

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.AnalyticsTracker
import com.tormeren.lajibranch.model.DBGarbageModel
import com.tormeren.lajibranch.ui.garbadge.GarbageActivity
import com.dratetia.libraries.clui.adapter.ItemViewBinder

/**
 * The activity is kept so click handlers can launch GarbageActivity from it.
 */
class GarbageItemAdapter(val activity: Activity) :
        ItemViewBinder<GarbageItemHolder, DBGarbageModel>() {

    override fun bind(holder: GarbageItemHolder?, item: DBGarbageModel) {
        bindItem(holder!!, item)
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?): RecyclerView.ViewHolder {
        return createItemHolder(inflater, parent!!)
    }

    protected fun createItemHolder(inflater: LayoutInflater, parent: ViewGroup): GarbageItemHolder {
        val view = inflater.inflate(R.layout.garbage_item, parent, false)
        return GarbageItemHolder(view)
    }

    protected fun bindItem(holder: GarbageItemHolder, item: DBGarbageModel) {
        holder.nameView.text = item.name
        holder.nameView.setOnClickListener { v ->
            when (item.type) {
                1 -> AnalyticsTracker.trackEvent(v.context, "100_fenlei", "可回收内容点击")
                2 -> AnalyticsTracker.trackEvent(v.context, "100_fenlei", "有害垃圾内容点击")
                3 -> AnalyticsTracker.trackEvent(v.context, "100_fenlei", "湿垃圾内容点击")
                4 -> AnalyticsTracker.trackEvent(v.context, "100_fenlei", "干垃圾内容点击")
            }

            // The listener captures this item at bind time, and a recycled holder gets a fresh
            // listener on each bind.
            GarbageActivity.start(activity, item.name)
        }
    }
}
