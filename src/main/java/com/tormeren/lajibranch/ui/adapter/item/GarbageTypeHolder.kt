/*
 * ViewHolder for a type_garbage_item row that looks up its title and description text views once,
 * when created, so each bind reuses them.
 */
package com.tormeren.lajibranch.ui.adapter.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R

class GarbageTypeHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {

    val titleView: TextView = rootView.findViewById(R.id.garbage_title)
    val describeView: TextView = rootView.findViewById(R.id.garbage_describe)
}
