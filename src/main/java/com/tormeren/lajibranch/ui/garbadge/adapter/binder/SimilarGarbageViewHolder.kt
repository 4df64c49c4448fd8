/*
 * Looks up the four views of the garbage_similar layout once, so that SimilarGarbageBinder can set
 * text, image and background colour on each bind.
 */
package com.tormeren.lajibranch.ui.garbadge.adapter.binder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.ui.widget.virtualTabLayout.RectangleView

class SimilarGarbageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = itemView.findViewById(R.id.similar_garbage_name)
    val typeView: TextView = itemView.findViewById(R.id.similar_garbage_type)
    val imageView: ImageView = itemView.findViewById(R.id.similar_garbage_img)
    /**
     * A RectangleView whose setColor receives the item's parsed colour.
     */
    val backgroundView: RectangleView = itemView.findViewById(R.id.similar_garbage_bg)
}
