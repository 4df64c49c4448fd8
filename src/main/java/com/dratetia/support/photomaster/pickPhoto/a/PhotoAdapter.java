/*
 * Shows a grid of photo Uris and lets the user toggle each one, up to a limit taken from
 * HostOptions. Selection lives in selectedPhotos and selectedCount. Each tap reports the change to
 * CLPMMultiPhotoPickerActivity.onPhotoSelectionChanged before it flips the selector view.
 * bindPhoto rebuilds the selector state from selectedPhotos, so for recycled rows the view's
 * selected flag and the list agree. setPhotos replaces the grid contents but leaves the selection
 * as it is.
 */
package com.dratetia.support.photomaster.pickPhoto.a;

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
import com.dratetia.libraries.clui.tips.ToastHelper;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.HostOptions;
import com.dratetia.support.photomaster.pickPhoto.CLPMMultiPhotoPickerActivity;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PhotoAdapter extends RecyclerView.Adapter {

    private CLPMMultiPhotoPickerActivity activity;

    private HostOptions config;

    private List<Uri> photos;

    private RequestManager imageLoader;

    /**
     * Counts taps only; it is not reset by setPhotos. The picked photos are kept here, so that a
     * recycled view shows its own photo's state.
     */
    private int selectedCount = 0;

    /**
     * Uris the user has picked, in tap order; bindPhoto checks membership here to draw each
     * selector.
     */
    private final List<Uri> selectedPhotos = new ArrayList<>();

    public PhotoAdapter(CLPMMultiPhotoPickerActivity activity, HostOptions config) {
        this.activity = activity;
        this.config = config;
        imageLoader = Glide.with(activity);
        photos = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);
    }

    @NonNull
    public PhotoViewHolder createPhotoHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.clpm_item_pick_multi_photo,
                                                     parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }

    public void bindPhoto(@NonNull PhotoViewHolder holder, int position) {
        final Uri photo = photos.get(position);
        imageLoader.load(photo)
                   .placeholder(R.drawable.clpm_photo_place_holder)
                   .into(holder.image);
        // Restores the selector from the selection list, because the holder may have been showing
        // a different photo before this bind.
        holder.selector.setSelected(selectedPhotos.contains(photo));
        // The click listener is bound to the current holder and Uri, so a recycled cell toggles
        // the photo it now shows.
        holder.image.setOnClickListener(view -> onPhotoClicked(holder, photo, view));
    }

    private void onPhotoClicked(@NonNull PhotoViewHolder holder, Uri photo, View view) {
        // The selector's current selected flag decides whether this tap picks or unpicks the
        // photo.
        if (!holder.selector.isSelected()) {
            // 0 means no explicit limit was set, fall back to the default limit
            int maxPickPhotoCount = config.getMaxPickCount() == 0
                    ? config.getDefaultMaxPickCount() : config.getMaxPickCount();
            // With maxPickCount 0 and a default of 9, the limit is 9, and a tenth pick is refused
            // once selectedCount reaches 9. If both values are 0, the limit is 0 and picking is
            // unlimited.
            if (maxPickPhotoCount != 0 && selectedCount >= maxPickPhotoCount) {
                ToastHelper.show(activity, "最多只能选择" + maxPickPhotoCount + "张图片");
                // Returning here leaves the count, the list and the selector unchanged, and the
                // activity is not told.
                return;
            }
            selectedCount++;
            selectedPhotos.add(photo);
        } else {
            // Unpicking decrements the count and drops the Uri, so the freed slot can be picked
            // again.
            selectedCount--;
            selectedPhotos.remove(photo);
        }
        // The activity gets the new state, computed before the view is flipped: true when this tap
        // picks the photo, false when it unpicks it.
        activity.onPhotoSelectionChanged(photo, !holder.selector.isSelected());
        // Flipping the view last keeps it in step with selectedPhotos for the next tap and the
        // next bind.
        holder.selector.setSelected(!holder.selector.isSelected());
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void setPhotos(List<Uri> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        // Redraws all cells; each one restores its selector from selectedPhotos as it binds.
        notifyDataSetChanged();
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private ImageView selector;

        PhotoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.clpm_image_iv);
            selector = itemView.findViewById(R.id.clpm_selector_iv);
        }
    }
}
