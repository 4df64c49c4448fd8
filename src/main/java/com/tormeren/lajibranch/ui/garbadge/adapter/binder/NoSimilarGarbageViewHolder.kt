/*
 * Holds the single text view of the no_similar_garbage layout, which NoSimilarGarbageBinder fills
 * with its message.
 */
package com.tormeren.lajibranch.ui.garbadge.adapter.binder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R

class NoSimilarGarbageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = itemView.findViewById(R.id.no_similar_content)
}
