/*
 * Binds TypeEnumModel entries to type_garbage_item rows, showing the model's name as the title and
 * desc as the description.
 */
package com.tormeren.lajibranch.ui.adapter.item

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.model.TypeEnumModel
import com.dratetia.libraries.clui.adapter.ItemViewBinder

class GarbageTypeAdapter : ItemViewBinder<GarbageTypeHolder, TypeEnumModel?>() {
    override fun bind(holder: GarbageTypeHolder, model: TypeEnumModel?) {
        // The model type is declared nullable, but binding asserts non-null, so a null entry
        // throws NullPointerException.
        bindType(holder, model!!)
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createTypeHolder(inflater, parent)
    }

    /**
     * Inflates without attaching, because RecyclerView attaches the holder's view itself.
     */
    protected fun createTypeHolder(inflater: LayoutInflater, parent: ViewGroup): GarbageTypeHolder {
        val view = inflater.inflate(R.layout.type_garbage_item, parent, false)
        return GarbageTypeHolder(view)
    }

    protected fun bindType(holder: GarbageTypeHolder, model: TypeEnumModel) {
        holder.titleView.text = model.name
        holder.describeView.text = model.desc
        holder.describeView.setOnClickListener { }
    }
}
