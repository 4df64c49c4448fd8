package com.dratetia.libraries.clui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and fills the rows of one item class in a {@link MultiTypeAdapter}.
 *
 * @param <VH> the row's view holder
 * @param <T>  the item class
 */
public abstract class ItemViewBinder<VH extends RecyclerView.ViewHolder, T> {

    /**
     * Returns a holder of type VH.
     */
    protected abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent);

    /**
     * MultiTypeAdapter casts unchecked, so a holder from createViewHolder that is not of type VH
     * fails here with ClassCastException.
     */
    protected abstract void bind(VH holder, T item);
}
