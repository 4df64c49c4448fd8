/*
 * Backs a multi-type list laid out as an optional header, then the stored items, then an optional
 * footer served as a fresh ItemModel. getItem, getItemViewType and getItemCount must all agree on
 * that layout.
 */
package com.dratetia.support.cllistfragment;

import androidx.annotation.NonNull;

import com.dratetia.libraries.clui.adapter.Items;
import com.dratetia.libraries.clui.adapter.MultiTypeAdapter;
import com.dratetia.libraries.clui.adapter.item.model.ItemModel;
import com.dratetia.libraries.clui.adapter.item.model.PayloadItem;
import com.dratetia.support.toolkit.util.CollectionUtils;

public class ListAdapter extends MultiTypeAdapter {

    private boolean footerEnabled = true;
    private Items items;

    private PayloadItem headerItem;

    public ListAdapter() {
        super();
        items = new Items();
    }

    public void setShowFooter(boolean showFooter) {
        footerEnabled = showFooter;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0 && null != headerItem) {
            return this.headerItem;
        }

        if (position == getItemCount() - 1 && footerEnabled) {
            return new ItemModel();
        }

        // A header shifts items by one. With a header, 3 items and the footer, the count is 5, and
        // positions 1 to 3 read indices 0 to 2.
        return items.get(null == headerItem ? position : position - 1);
    }

    @NonNull
    @Override
    public Class getItemClass(@NonNull Object item) {
        return super.getItemClass(item);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1 && footerEnabled) {
            // The footer's view type is the index that ItemModel was registered under in the
            // parent adapter.
            return indexOf(ItemModel.class);
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        int base = (footerEnabled ? items.size() + 1 : items.size());
        if (null != headerItem) {
            return base + 1;
        }

        return base;
    }

    public void setItems(Items items) {
        this.items.clear();
        // Items are copied into this adapter's own list, so null or empty input leaves it cleared.
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
