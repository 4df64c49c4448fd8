/*
 * Shows one row per album in a RecyclerView. setAlbums copies a new list in and redraws
 * everything. bindAlbum fills each row with a formatted name and photo count plus a cover that
 * Glide loads. A tap opens CLPMMultiPhotoPickerActivity for that album's folder. The hosting
 * CLPMAlbumsActivity supplies the inflater and string resources, and it is also the activity that
 * starts the picker for a result.
 */
package com.dratetia.support.photomaster.pickPhoto.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.HostOptions;
import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsActivity;
import com.dratetia.support.photomaster.pickPhoto.CLPMMultiPhotoPickerActivity;
import com.dratetia.support.photomaster.pickPhoto.b.AlbumItem;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class AlbumAdapter extends RecyclerView.Adapter {

    private CLPMAlbumsActivity activity;

    /**
     * The adapter owns this list, and setAlbums replaces its contents rather than the reference,
     * so the caller's list itself is not kept.
     */
    private List<AlbumItem> albums;

    private RequestManager imageLoader;

    private HostOptions config;

    public AlbumAdapter(CLPMAlbumsActivity activity, HostOptions config) {
        this.activity = activity;
        this.config = config;
        imageLoader = Glide.with(activity);
        albums = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }

    @NonNull
    public AlbumViewHolder createAlbumHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(activity)
                                                 .inflate(R.layout.clpm_item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindAlbum((AlbumViewHolder) holder, position);
    }

    public void bindAlbum(@NonNull AlbumViewHolder holder, int position) {
        // The position comes from RecyclerView and indexes albums directly, so it must be below
        // getItemCount.
        AlbumItem item = albums.get(position);
        // The resource string is formatted with two arguments, the album name and its photo count;
        // for example, a folder with 12 photos passes 12.
        holder.nameView.setText(activity.getString(R.string.clpm_album_name, item.getName(),
                                                   item.getPhotos()
                                                       .size()));
        // The first photo is the album cover, so every album handed to setAlbums needs at least
        // one photo; the placeholder shows until Glide finishes loading.
        imageLoader.load(item.getPhotos()
                             .get(0))
                   .placeholder(R.drawable.clpm_photo_place_holder)
                   .into(holder.cover);
        // The listener is set again on every bind, so a recycled row opens the album it now shows
        // and not the one it showed before.
        holder.itemView.setOnClickListener(view -> onAlbumClicked(item, view));
    }

    private void onAlbumClicked(AlbumItem item, View view) {
        // Starts the picker for a result with request code 1, passing this album's folder path and
        // the same host options the adapter was built with.
        CLPMMultiPhotoPickerActivity.startForResult(activity, item.getFolderPath(), config, 1);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setAlbums(List<AlbumItem> items) {
        this.albums.clear();
        this.albums.addAll(items);
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        private ImageView cover;

        AlbumViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.clpm_album_cover_iv);
            nameView = itemView.findViewById(R.id.clpm_album_name_tv);
        }
    }
}
