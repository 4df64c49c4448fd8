/*
 * Base RecyclerView adapter that places an optional header at position 0, the data items after it,
 * and an optional footer at the last position. It owns the view types and holder creation for the
 * header and footer. Item rows go to subclasses through onCreateItemViewHolder and
 * onBindItemViewHolder, which receive adapter positions that still include the header offset.
 */
package com.dratetia.module.feedback.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseHeaderFooterAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items;

    protected boolean hasFooter;
    protected boolean hasHeader;

    /**
     * A single footer holder is created and reused for every footer view type request.
     */
    FooterViewHolder footerHolder;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;

    protected View headerView;
    private View footerView;


    /**
     * 添加底部
     *
     * @param footerView footer view
     */
    public void addFooter(View footerView) {
        if (hasFooter) {
            return;
        }
        hasFooter = true;
        this.footerView = footerView;
        // hasFooter is already true here, so getItemCount includes the footer; with 3 items and no
        // header this notifies position 3.
        notifyItemInserted(getItemCount() - 1);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        if (hasHeader) {
            position--;
        }
        // With a header, position 0 maps to -1 and returns null, while position 1 returns the
        // first item.
        if (position < 0) {
            return null;
        }
        return items.get(position);
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_HEADER:
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_FOOTER:
                if (footerHolder == null) {
                    footerHolder = new FooterViewHolder(footerView);
                }
                holder = footerHolder;
                break;
            default:
                holder = onCreateItemViewHolder(parent, viewType);
                break;
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows carry fixed views and are not bound.
        if (!(holder instanceof HeaderViewHolder) && !(holder instanceof FooterViewHolder)) {
            onBindItemViewHolder((VH) holder, position);
        }
    }

    @Override
    public final int getItemCount() {
        int count = getDataCount();
        if (hasHeader) count++;
        if (hasFooter) count++;
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position item position
     */
    @Override
    public final int getItemViewType(int position) {
        if (hasHeader && position == 0)
            return TYPE_HEADER;
        // Example with a header, a footer and 3 items: the count is 5, position 0 is the header, 4
        // is the footer, and 1 to 3 go to getItemType.
        if (hasFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return getItemType(position);
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    /**
     * Overrides must avoid 0 and 1, which onCreateViewHolder treats as header and footer.
     */
    public int getItemType(int position) {
        return 2;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
