/*
 * ViewHolder for a garbage_item row that caches its garbage_name text view at construction.
 */
package com.tormeren.lajibranch.ui.adapter.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R

class GarbageItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    val nameView: TextView = rootView.findViewById(R.id.garbage_name)

}
