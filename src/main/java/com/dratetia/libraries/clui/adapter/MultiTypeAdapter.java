package com.dratetia.libraries.clui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of several classes: each item is shown by the binder registered for its class,
 * and the view type of a row is the index of that class.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();
    private Items items = new Items();

    /**
     * Registration order fixes the view types: the first class registered is 0. If a class is
     * registered twice, the second binder is never used.
     */
    public <T> void register(Class<? extends T> clazz, ItemViewBinder<?, T> binder) {
        classes.add(clazz);
        binders.add(binder);
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void setItems(Items items) {
        // The list is kept, not copied; later changes to it need another notify.
        this.items = items;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @NonNull
    public Class getItemClass(@NonNull Object item) {
        // Exact class: a subclass of a registered class is not matched.
        return item.getClass();
    }

    /**
     * The view type of the class's rows, or -1 if no binder is registered for it.
     */
    public int indexOf(Class clazz) {
        return classes.indexOf(clazz);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item's class must be registered; -1 makes binders.get throw in onCreateViewHolder.
        return indexOf(getItemClass(getItem(position)));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).createViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<RecyclerView.ViewHolder, Object> binder =
                (ItemViewBinder<RecyclerView.ViewHolder, Object>) binders.get(holder.getItemViewType());
        binder.bind(holder, getItem(position));
    }
}
