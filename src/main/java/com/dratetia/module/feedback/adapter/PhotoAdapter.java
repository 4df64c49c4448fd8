/*
 * Shows feedback photos from a list of URLs as thumbnails loaded through ImageLoader, and opens a
 * preview dialog when a thumbnail is tapped. The adapter builds one preview dialog on the first
 * tap and reuses it for every later tap. Its image is reloaded from the tapped URL each time.
 * Tapping the preview background dismisses it.
 */
package com.dratetia.module.feedback.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.R;
import com.dratetia.support.image.ImageConfig;
import com.dratetia.support.image.ImageLoader;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter {

    private List<String> photoUrls;
    private Context context;
    /**
     * Created lazily on the first tap and shared by all rows of this adapter.
     */
    private Dialog previewDialog;

    public PhotoAdapter(Context context, List<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    public PhotoViewHolder createPhotoViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.clfb_feedback_record_photo_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return photoUrls == null ? 0 : photoUrls.size();
    }

    public void bindPhoto(PhotoViewHolder holder, int position) {
        final String url = getPhoto(position);
        // An empty or null URL hides the row's layout instead of loading an image; the row still
        // counts toward getItemCount.
        if (!TextUtils.isEmpty(url)) {
            holder.photoLayout.setVisibility(View.VISIBLE);
            ImageConfig request = new ImageConfig.Builder().url(url).into(holder.photoImage).build();
            ImageLoader.displayImage(context, request);

            //图片预览
            holder.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog and its dismiss listener are set up only once, so later taps skip
                    // this block.
                    if (null == previewDialog) {
                        previewDialog = new Dialog(context, R.style.clfb_NoBackDialog);
                        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        previewDialog.setContentView(R.layout.clfb_dialog_show_photo);

                        LinearLayout background = previewDialog.findViewById(R.id.fb_feedback_photo_review_ll);
                        background.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewDialog.dismiss();
                            }
                        });
                    }
                    // Looked up on every tap because the reused dialog must load the tapped row's
                    // URL, not the first one.
                    ImageView image = previewDialog.findViewById(R.id.fb_feedback_photo_review_iv);
                    ImageConfig request = new ImageConfig.Builder().url(url).into(image).build();
                    ImageLoader.displayImage(context, request);
                    previewDialog.show();
                }
            });
        } else {
            holder.photoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Throws for a position outside the list.
     */
    private String getPhoto(int position) {
        return photoUrls.get(position);
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout photoLayout;
        ImageView photoImage;

        /**
         * Binds the row layout that is hidden for empty URLs and the image that receives the
         * thumbnail.
         */
        PhotoViewHolder(View view) {
            super(view);
            photoLayout = view.findViewById(R.id.fb_feedback_record_photo_ll);
            photoImage = view.findViewById(R.id.fb_feedback_record_photo_iv);
        }
    }
}
