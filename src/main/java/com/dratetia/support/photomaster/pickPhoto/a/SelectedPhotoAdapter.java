/*
 * Keeps a strip of the photos picked so far, one thumbnail per Uri. It is updated one item at a
 * time through addPhoto and removePhoto instead of full redraws. Every thumbnail is drawn as
 * selected, and tapping one opens CLPMPhotoViewActivity on the whole list at that position.
 * ThumbViewHolder only wraps the row view and is reused by PreviewThumbAdapter.
 */
package com.dratetia.support.photomaster.pickPhoto.a;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.HostOptions;
import com.dratetia.support.photomaster.pickPhoto.CLPMPhotoViewActivity;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SelectedPhotoAdapter extends RecyclerView.Adapter {

    private RequestManager imageLoader;

    private ArrayList<Uri> photos;

    private Activity activity;

    private HostOptions config;

    public SelectedPhotoAdapter(Activity activity, HostOptions config) {
        this.activity = activity;
        this.config = config;
        photos = new ArrayList<>();
        imageLoader = Glide.with(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @NonNull
    public ThumbViewHolder createPhotoHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbViewHolder(LayoutInflater.from(activity)
                                                 .inflate(R.layout.clpm_item_selected_photo, parent,
                                                     false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPhoto((ThumbViewHolder) holder, position);
    }

    public void bindPhoto(@NonNull ThumbViewHolder holder, int position) {
        Uri uri = photos.get(position);
        imageLoader.load(uri)
                   .placeholder(R.drawable.clpm_photo_place_holder)
                   .into((ImageView) holder.itemView);
        // Every row here is a picked photo, so the selected state is always set.
        holder.itemView.setSelected(true);
        holder.itemView.setOnClickListener(view -> onPhotoClicked(holder, view));
    }

    private void onPhotoClicked(@NonNull ThumbViewHolder holder, View view) {
        // Passes the whole list and the tapped position, with request code 1, so the viewer can
        // page through all picked photos starting from the one tapped.
        CLPMPhotoViewActivity.startForResult(activity, photos, holder.getAdapterPosition(), config,
            1);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void addPhoto(Uri uri) {
        photos.add(uri);
        // The new Uri is appended, so its position is size minus one: adding a fourth photo
        // notifies position 3.
        notifyItemInserted(photos.size() - 1);
    }

    public void removePhoto(Uri uri) {
        // The index is read before removal, because afterwards the Uri is no longer in the list;
        // with duplicates, only the first match is removed and notified.
        int index = photos.indexOf(uri);
        photos.remove(uri);
        notifyItemRemoved(index);
    }

    /**
     * Holds no view references of its own; the binders cast itemView to ImageView directly.
     */
    static class ThumbViewHolder extends RecyclerView.ViewHolder {

        ThumbViewHolder(View itemView) {
            super(itemView);
        }
    }
}
