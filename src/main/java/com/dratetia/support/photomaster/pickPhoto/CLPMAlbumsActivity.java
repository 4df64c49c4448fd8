package com.dratetia.support.photomaster.pickPhoto;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.photomaster.HostOptions;
import com.dratetia.support.photomaster.R;
import com.dratetia.support.photomaster.pickPhoto.a.AlbumAdapter;
import com.dratetia.support.photomaster.pickPhoto.b.AlbumItem;
import com.dratetia.support.photomaster.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's photo albums; a tap opens the picker of that album, whose photos come back here and
 * go on to the caller.
 */
public class CLPMAlbumsActivity extends BaseActivity {

    public static void startForResult(Activity activity, HostOptions options, int requestCode) {
        Intent intent = new Intent(activity, CLPMAlbumsActivity.class).putExtra("options", options);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clpm_activity_albums;
    }

    @Override
    protected void initViews() {
        HostOptions options = getIntent().getParcelableExtra("options");
        RecyclerView albumList = findViewById(R.id.clpm_album_rv);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        AlbumAdapter adapter = new AlbumAdapter(this, options);
        albumList.setAdapter(adapter);
        // The map keeps first-seen order, so albums are listed by their newest photo.
        adapter.setAlbums(new ArrayList<>(loadAlbums(this).values()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photos picked in an album (request 1 of AlbumAdapter) are this screen's result.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Passes the picker's intent on unchanged, so its "photos" reach CLPMActionActivity; a
            // cancelled picker leaves this screen open to choose another album.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * The media store's images by folder, newest first, keyed by folder path.
     */
    static Map<String, AlbumItem> loadAlbums(Context context) {
        // LinkedHashMap keeps insertion order, which the DATE_ADDED DESC query makes newest first.
        Map<String, AlbumItem> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // try-with-resources closes the cursor; a null cursor from query is skipped, not closed,
        // and the loop checks it.
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Grouped by the file's parent folder, so two folders with the same display name
                // stay apart.
                String folder = new File(cursor.getString(
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).getParent();
                AlbumItem album = albums.get(folder);
                if (album == null) {
                    album = new AlbumItem();
                    // Each album takes its name from its first, newest, photo.
                    album.setName(cursor.getString(
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    album.setFolderPath(folder);
                    album.setPhotos(new ArrayList<>());
                    albums.put(folder, album);
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                // Photos are kept as content uris built from _ID; DATA serves only to group them.
                album.getPhotos().add(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
            }
        }
        return albums;
    }
}
