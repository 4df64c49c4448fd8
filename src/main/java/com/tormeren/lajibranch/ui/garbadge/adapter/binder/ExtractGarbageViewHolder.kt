/*
 * Looks up the four views of the extract_garbadge layout once, at construction, so that
 * ExtractGarbageBinder can set text, image, animation and similar-section visibility on each bind
 * without searching again.
 */
package com.tormeren.lajibranch.ui.garbadge.adapter.binder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R

class ExtractGarbageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = itemView.findViewById(R.id.garbage_top)
    val tubImage: ImageView = itemView.findViewById(R.id.garbage_tub)
    val typeView: TextView = itemView.findViewById(R.id.garbage_type)
    val similarContainer: LinearLayout = itemView.findViewById(R.id.bottom_similar)
}
