/*
 * Shows a fixed grid of four photo slots for a feedback form: slots with a path show a rounded
 * thumbnail with preview and delete, the slot at index photoCount shows an add button, and later
 * slots are hidden. Tapping add hides the keyboard and opens a bottom menu that starts the host
 * BaseActivity's camera or gallery flow with request code 200, recording the choice in pickType.
 * The result comes back through onPhotosSelected, which updates photoCount and forwards paths to
 * the callback. The displayed list only changes when setPhotos is called, and photoCount is kept
 * apart from photoPaths and adjusted on every add and delete.
 */
package com.dratetia.module.feedback.adapter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.FillFeedbackActivity;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.base.BaseActivity;
import com.dratetia.module.feedback.util.PermissionUtils;
import com.dratetia.support.image.ImageConfig;
import com.dratetia.support.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter2 extends RecyclerView.Adapter<PhotoAdapter2.PhotoViewHolder> {

    /**
     * Number of photos counted as added, capped at four by the camera path and the picker's range.
     * setPhotos resets it to photoPaths.size(), selection raises it and delete lowers it, and it
     * decides which slot shows the add button.
     */
    private int photoCount;
    /**
     * Paths shown in the slots, in order; null until setPhotos is first called, which bindPhoto
     * tolerates.
     */
    private ArrayList<String> photoPaths;

    /**
     * Anchor view for the bottom menu popup; it must be set through setRecyclerView before the add
     * button is tapped.
     */
    private RecyclerView recyclerView;
    private Context context;

    /**
     * Created on the first add tap and reused, so its views and listeners are built only once.
     */
    private PopupWindow menuPopup;
    /**
     * Created on the first thumbnail tap and reused; later taps only load a different image into
     * it.
     */
    private Dialog photoReviewDialog;
    private FillFeedbackActivity.FeedbackCallback callback;
    /**
     * Set to "camera" or "pick" when the menu starts a flow, and read by onPhotosSelected to tell
     * which result arrived; while it is null, results are ignored.
     */
    private String pickType;

    /**
     * The context is cast to Activity for keyboard hiding and permission requests, and checked for
     * BaseActivity before starting a photo flow, so it should be the hosting activity.
     */
    public PhotoAdapter2(Context context) {
        this.context = context;
    }

    public PhotoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.clfb_feedback_photos_item, parent, false);
        return new PhotoViewHolder(v);
    }

    public void bindPhoto(
            @NonNull PhotoViewHolder holder,
            int position
    ) {
        String photo = null;
        // Guards against a null list before setPhotos and against positions past the list, since
        // the adapter always reports four items.
        if (photoPaths != null && !photoPaths.isEmpty() && photoPaths.size() > position) {
            photo = getPhotoPath(position);
        }
        if (!TextUtils.isEmpty(photo)) { //  已添加的图片
            holder.photoItem.setVisibility(View.VISIBLE);
            holder.photoContainer.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            final String photoPath = photo;
            // Thumbnail with all corners rounded by a radius of 8.
            ImageConfig imageRequest = new ImageConfig.Builder()
                    .url(photoPath)
                    .radius(8)
                    .cornerType(ImageConfig.CornerType.ALL)
                    .into(holder.photoView)
                    .build();
            ImageLoader.displayImage(context, imageRequest);
            // Listeners are reattached on every bind, so each one captures the path of the slot's
            // current photo.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoReviewDialog == null) {
                        photoReviewDialog = new Dialog(context, R.style.clfb_NoBackDialog);
                        photoReviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        photoReviewDialog.setContentView(R.layout.clfb_dialog_show_photo);
                        LinearLayout photoReviewLL = photoReviewDialog.findViewById(R.id.fb_feedback_photo_review_ll);
                        photoReviewLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoReviewDialog.dismiss();
                            }
                        });
                    }
                    // Every photo shares the same dialog; the tapped path is loaded into its image
                    // view without rounding.
                    ImageView imageView = photoReviewDialog.findViewById(R.id.fb_feedback_photo_review_iv);
                    ImageConfig imageReviewRequest = new ImageConfig.Builder()
                            .url(photoPath)
                            .into(imageView)
                            .build();
                    ImageLoader.displayImage(context, imageReviewRequest);
                    photoReviewDialog.show();
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the counter and callback change here; the path stays in photoPaths and
                    // the slot keeps its thumbnail until new data is passed to setPhotos.
                    photoCount--;
                    if (callback != null) {
                        callback.onDeletePhoto(photoPath);
                    }
                }
            });
        } else if (position == photoCount) {
            // Only the slot right after the last photo gets the add button: with two photos,
            // positions 0 and 1 show thumbnails, 2 shows add and 3 is invisible; with four photos
            // no position equals photoCount, so no add slot appears.
            holder.photoItem.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.photoContainer.setVisibility(View.GONE);

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput();
                    showPopupMenu();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
            holder.photoItem.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes the paths returned by the flow started from the menu. A camera result counts only
     * while fewer than four photos are held and forwards just the first path, so the list must not
     * be empty. A gallery result adds its whole size; for example, two picks with one photo held
     * makes photoCount three.
     */
    public void onPhotosSelected(@NonNull List<String> selectedPaths) {
        if (TextUtils.equals(pickType, "camera")) { // 照相
            if (photoCount < 4) {
                photoCount++;
                if (callback != null) {
                    callback.onTakePhoto(selectedPaths.get(0));
                }
            }
        } else if (TextUtils.equals(pickType, "pick")) { // 相册选取
            photoCount += selectedPaths.size();
            if (callback != null) {
                callback.onPickPhotos(selectedPaths);
            }
        }
    }

    public String getPhotoPath(int position) {
        return photoPaths.get(position);
    }

    /**
     * Replaces the shown list by reference and resyncs photoCount to its size; photoPaths must not
     * be null here.
     */
    public void setPhotos(ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        photoCount = photoPaths.size();
        notifyDataSetChanged();
    }

    public void setCallback(FillFeedbackActivity.FeedbackCallback callback) {
        this.callback = callback;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void clear() {

    }

    public void onError(@Nullable Throwable e) {

    }

    @Override
    public int getItemCount() {
        // Always four slots, the same cap the camera and picker paths enforce, no matter how many
        // photos exist.
        return 4;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        bindPhoto(holder, position);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Builds the menu on the first call, then shows it at the bottom of the window, anchored on
     * recyclerView.
     */
    private void showPopupMenu() {
        if (menuPopup == null) {
            View popupView = View.inflate(context, R.layout.clfb_select_picture_dialog, null);
            TextView take = popupView.findViewById(R.id.take_photo_tv);
            TextView picture = popupView.findViewById(R.id.select_picture_tv);
            TextView cancel = popupView.findViewById(R.id.cancel_tv);

            take.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BaseActivity) {
                        // pickType is set before start so that onPhotosSelected can tell the
                        // camera result apart; nothing starts if the context is not a
                        // BaseActivity.
                        pickType = "camera";
                        ((BaseActivity) context)
                                .getPhotoOptions()
                                .takePhoto()
                                .count(1)
                                .next()
                                .compress()
                                .requestCode(200)
                                .start();
                    }
                    menuPopup.dismiss();
                }
            });
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Below JELLY_BEAN the storage check is skipped. Without permission the menu
                    // closes and a request is made with code 201, and the user has to tap the
                    // picker entry again once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                            && !hasStoragePermission()) {
                        menuPopup.dismiss();
                        requestStoragePermission();
                        return;
                    }
                    if (context instanceof BaseActivity) {
                        // The picker may return from zero up to the remaining slots; for example,
                        // 4 - 1 = 3 when one photo is held.
                        pickType = "pick";
                        ((BaseActivity) context)
                                .getPhotoOptions()
                                .selectPhoto()
                                .countRange(0, 4 - photoCount)
                                .next()
                                .compress()
                                .requestCode(200)
                                .start();
                    }
                    menuPopup.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                }
            });

            menuPopup = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            menuPopup.setOutsideTouchable(true);
            menuPopup.setTouchable(true);
            menuPopup.setAnimationStyle(R.style.clfb_SelectPhotoMenu);
            // A transparent background lets outside touches dismiss the popup without drawing a
            // visible frame.
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        menuPopup.showAtLocation(recyclerView, Gravity.BOTTOM, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission() {
        // True only if both the read and the write storage permissions are granted.
        return PermissionUtils.hasPermissions(context,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestStoragePermission() {
        PermissionUtils.requestPermissions((Activity) context, 201,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void hideSoftInput() {
        Activity activity = (Activity) context;
        // Hides the keyboard only when a view holds focus, using that view's window token.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks up the slot's views once per holder so that bindPhoto can toggle the whole slot, the
     * add button and the photo container.
     */
    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout photoItem;
        private RelativeLayout addButton;
        private RelativeLayout photoContainer;
        private ImageView photoView;
        private ImageView deleteButton;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoItem = itemView.findViewById(R.id.fb_feedback_photo_item_rl);
            addButton = itemView.findViewById(R.id.fb_feedback_photo_item_add_rl);
            photoView = itemView.findViewById(R.id.fb_feedback_photo_view_iv);
            deleteButton = itemView.findViewById(R.id.fb_feedback_photo_item_delete);
            photoContainer = itemView.findViewById(R.id.fb_feedback_photo_view_rl);
        }
    }
}
