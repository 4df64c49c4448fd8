/*
 * Shows a strip of photo thumbnails that steers a ViewPager. Each PhotoItem's Uri is loaded into
 * its row, and the item's selected flag sets the view's selected state. Tapping a thumbnail moves
 * the pager to the same position. Rows reuse SelectedPhotoAdapter's holder and layout, and
 * setItems copies a new list in and redraws all rows.
 */
package com.dratetia.support.photomaster.pickPhoto.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.b.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class PreviewThumbAdapter extends RecyclerView.Adapter {

    private Context context;

    private RequestManager imageLoader;

    /**
     * Pager pages must line up one-to-one with items, since a thumbnail's adapter position is used
     * as the page index.
     */
    private ViewPager viewPager;

    private List<PhotoItem> items;

    public PreviewThumbAdapter(Context context,
                               ViewPager viewPager) {
        this.context = context;
        this.viewPager = viewPager;
        items = new ArrayList<>();
        imageLoader = Glide.with(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createThumbHolder(parent, viewType);
    }

    @NonNull
    public SelectedPhotoAdapter.ThumbViewHolder createThumbHolder(@NonNull ViewGroup parent,
                                                                   int viewType) {
        // The row's root view is the image itself, and bindThumb casts it to ImageView, so the
        // layout must keep an ImageView at its root.
        return new SelectedPhotoAdapter.ThumbViewHolder(LayoutInflater.from(context)
                                                                      .inflate(R.layout.clpm_item_selected_photo,
                                                                          parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindThumb((SelectedPhotoAdapter.ThumbViewHolder) holder, position);
    }

    public void bindThumb(@NonNull SelectedPhotoAdapter.ThumbViewHolder holder, int position) {
        PhotoItem item = items.get(position);
        imageLoader.load(item.getUri())
                   .placeholder(R.drawable.clpm_photo_place_holder)
                   .into((ImageView) holder.itemView);
        // Both branches are needed because a recycled view may still carry the selected state of
        // the item it showed before.
        if (item.isSelected()) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }
        holder.itemView.setOnClickListener(view -> onThumbClicked(holder, view));
    }

    private void onThumbClicked(@NonNull SelectedPhotoAdapter.ThumbViewHolder holder, View view) {
        // getAdapterPosition is read at tap time rather than captured at bind, so it follows any
        // later inserts or moves.
        viewPager.setCurrentItem(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<PhotoItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
