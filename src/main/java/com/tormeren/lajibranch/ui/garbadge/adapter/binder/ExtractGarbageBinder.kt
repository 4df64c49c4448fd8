/*
 * Fills an extracted garbage row with its name and type, loads the item's large image into the bin
 * view, and starts an endless shrink-and-drop animation on the name. Whether the similar section
 * shows comes from similarVisible, which GarbageListController sets from the item count.
 */
package com.tormeren.lajibranch.ui.garbadge.adapter.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.model.ExtractGarbageModel
import com.dratetia.libraries.clui.adapter.ItemViewBinder
import com.dratetia.support.image.ImageConfig
import com.dratetia.support.image.ImageLoader
import com.dratetia.support.util.display.DensityUtil

class ExtractGarbageBinder : ItemViewBinder<ExtractGarbageViewHolder, ExtractGarbageModel>() {

    /**
     * Defaults to true. It is read on every bind, so a change only affects rows bound after it.
     */
    var similarVisible:Boolean = true

    protected override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ExtractGarbageViewHolder {
        val view = inflater.inflate(R.layout.extract_garbadge, parent, false)
        return ExtractGarbageViewHolder(view)
    }

    protected override fun bind(holder: ExtractGarbageViewHolder, item: ExtractGarbageModel) {
        holder.nameView.text = item.name
        holder.typeView.text = item.type

        //加载垃圾桶
        ImageLoader.displayImage(
            holder.itemView.context, ImageConfig.Builder()
                .url(item.bigUrl)
                .into(holder.tubImage)
                .build())

        //添加动画
        val animSet = AnimationSet(true)
        // Scales from full size to zero around the view's own centre (pivot 0.5, 0.5 relative to
        // itself) and restarts at full size each cycle.
        val animateScale = ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        animateScale.setRepeatMode(Animation.RESTART)
        animateScale.setRepeatCount(Animation.INFINITE)

        // Moves the view straight down by 130dp converted to pixels, running alongside the scale
        // so the name shrinks as it drops.
        val animate = TranslateAnimation(0f, 0f, 0f, DensityUtil.dp2pxFloat(130f))
        animate.setRepeatMode(Animation.RESTART)
        animate.setRepeatCount(Animation.INFINITE)

        animSet.addAnimation(animateScale)
        animSet.addAnimation(animate)
        // The duration and start offset are set on the whole set and apply to both children: each
        // run lasts 1000ms and begins after a 1000ms delay.
        animSet.setDuration(1000)
        animSet.setStartOffset(1000)

        // A new set is started on every bind, which replaces any animation a recycled view was
        // still running.
        holder.nameView.startAnimation(animSet)
        holder.similarContainer.visibility = if(similarVisible) View.VISIBLE else View.GONE
    }
}
