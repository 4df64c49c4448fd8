package com.dratetia.support.photomaster.pickPhoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.photomaster.HostOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.a.PhotoAdapter;
import com.dratetia.support.photomaster.pickPhoto.a.SelectedPhotoAdapter;
import com.dratetia.support.photomaster.pickPhoto.b.AlbumItem;
import com.dratetia.support.photomaster.ui.BaseActivity;

import java.util.ArrayList;

/**
 * The photos of one album to pick from, the picked ones in a strip below; done returns them as
 * "photos" (content uris).
 */
public class CLPMMultiPhotoPickerActivity extends BaseActivity {

    private HostOptions options;
    private final ArrayList<Uri> selectedPhotos = new ArrayList<>();
    private SelectedPhotoAdapter selectedAdapter;
    private Button doneButton;

    public static void startForResult(Activity activity, String folderPath, HostOptions options,
                                      int requestCode) {
        Intent intent = new Intent(activity, CLPMMultiPhotoPickerActivity.class)
                .putExtra("folderPath", folderPath)
                .putExtra("options", options);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_multi_photo_picker;
    }

    @Override
    protected void initViews() {
        options = getIntent().getParcelableExtra("options");
        // Albums are queried again and this one looked up by its folder, so no photo list travels
        // in the intent.
        AlbumItem album = CLPMAlbumsActivity.loadAlbums(this)
                .get(getIntent().getStringExtra("folderPath"));
        setTitle(album.getName());
        RecyclerView photoGrid = findViewById(R.id.clpm_photo_rv);
        // Four photos per row.
        photoGrid.setLayoutManager(new GridLayoutManager(this, 4));
        PhotoAdapter photoAdapter = new PhotoAdapter(this, options);
        photoGrid.setAdapter(photoAdapter);
        photoAdapter.setPhotos(album.getPhotos());
        RecyclerView selectedList = findViewById(R.id.clpm_selected_rv);
        selectedList.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedPhotoAdapter(this, options);
        selectedList.setAdapter(selectedAdapter);
        doneButton = findViewById(R.id.clpm_done_btn);
        // This activity is the listener; onClick ignores the view, as the done button is the only
        // one it handles.
        doneButton.setOnClickListener(this);
        showSelectedCount();
    }

    /**
     * The list and the strip change together so they stay in step; remove drops only the first
     * equal uri.
     */
    public void onPhotoSelectionChanged(Uri uri, boolean selected) {
        if (selected) {
            selectedPhotos.add(uri);
            selectedAdapter.addPhoto(uri);
        } else {
            selectedPhotos.remove(uri);
            selectedAdapter.removePhoto(uri);
        }
        showSelectedCount();
    }

    private void showSelectedCount() {
        // clpm_done takes the picked count as its format argument.
        doneButton.setText(getString(R.string.clpm_done, selectedPhotos.size()));
        // Only the minimum is enforced here: with a minimum of 2 the button stays disabled at 0 or
        // 1 picked.
        doneButton.setEnabled(selectedPhotos.size() >= options.getMinPickCount());
    }

    @Override
    public void onClick(View v) {
        finishWithSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Done on the photo viewer (request 1 of SelectedPhotoAdapter) is done here too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Returns the same selection as the done button here.
            finishWithSelection();
        }
    }

    private void finishWithSelection() {
        // Uris come back in the order they were picked, as selections are appended.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("photos", selectedPhotos));
        finish();
    }
}
