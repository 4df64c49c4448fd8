/*
 * Binds a similar garbage row: name and type text, the small image loaded through ImageLoader, and
 * a background colour parsed from the item's colour string.
 */
package com.tormeren.lajibranch.ui.garbadge.adapter.binder

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.model.SimilarGarbageModel
import com.dratetia.libraries.clui.adapter.ItemViewBinder
import com.dratetia.support.image.ImageConfig
import com.dratetia.support.image.ImageLoader

class SimilarGarbageBinder : ItemViewBinder<SimilarGarbageViewHolder, SimilarGarbageModel>() {
    protected override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): SimilarGarbageViewHolder {
        val view = inflater.inflate(R.layout.garbage_similar, parent, false)
        return SimilarGarbageViewHolder(view)
    }

    protected override fun bind(holder: SimilarGarbageViewHolder, item: SimilarGarbageModel) {
        holder.nameView.text = item.name
        holder.typeView.text = item.type
        ImageLoader.displayImage(
            holder.itemView.context, ImageConfig.Builder()
                .url(item.smallUrl)
                .into(holder.imageView)
                .build())

        // Color.parseColor throws for a string it cannot parse, such as an empty or misspelled
        // value. The catch logs the error and skips setColor, so the background keeps whatever
        // colour it had; on a recycled row that can be the previous item's colour.
        try {
            holder.backgroundView.setColor(Color.parseColor(item.color))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
