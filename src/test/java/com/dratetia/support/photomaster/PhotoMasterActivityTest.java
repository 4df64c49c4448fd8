package com.dratetia.support.photomaster;

import static com.tormeren.lajibranch.TestSupport.await;
import static com.tormeren.lajibranch.TestSupport.item;
import static com.tormeren.lajibranch.TestSupport.jpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.module.feedback.FillFeedbackActivity;
import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsActivity;
import com.dratetia.support.photomaster.pickPhoto.CLPMMultiPhotoPickerActivity;
import com.dratetia.support.photomaster.pickPhoto.CLPMPhotoViewActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMasterActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    /** The device's media store: the images the test puts there. */
    public static class Media extends ContentProvider {
        final List<File> images = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DISPLAY_NAME});
            for (int id = 1; id <= images.size(); id++) {
                File image = images.get(id - 1);
                if (uri.getLastPathSegment().equals("media") || ContentUris.parseId(uri) == id) {
                    cursor.addRow(new Object[]{id, image.getPath(), image.getParentFile().getName(), image.getName()});
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(images.get((int) ContentUris.parseId(uri) - 1),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** Launches what parent started for a result, remembering its request code. */
    private <T extends Activity> T next(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, started.intent).setup().get();
        requestCodes.put(child, started.requestCode);
        return child;
    }

    /** Hands child's result to parent, once child finished (its background work too). */
    private void answer(Activity parent, Activity child) throws Exception {
        await(child::isFinishing);
        shadowOf(parent).callOnActivityResult(requestCodes.get(child),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String albumName(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.clpm_album_name_tv)).getText().toString();
    }

    /** The form's add-photo cell, then the menu's album item. */
    private static void album(FillFeedbackActivity form, Application app) {
        item(form.findViewById(R.id.fb_photos_rv), 0).findViewById(R.id.fb_feedback_photo_item_add_rl).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.select_picture_tv).performClick();
    }

    @Test
    public void feedbackFormsAlbumCancelsOnBackAndAddsThePickedPhotosUpToFour() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        File root = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg",
                "DCIM/Camera/d.jpg", "DCIM/Camera/e.jpg", "Pictures/Screenshots/s.jpg"}) {
            File image = new File(root, path);
            image.getParentFile().mkdirs();
            Files.write(image.toPath(), jpeg(8, 8));
            media.images.add(image);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FillFeedbackActivity form = Robolectric.buildActivity(FillFeedbackActivity.class).setup().get();
        RecyclerView grid = form.findViewById(R.id.fb_photos_rv);

        // back on the albums: nothing added, no error
        album(form, app);
        CLPMActionActivity action = next(form, CLPMActionActivity.class);
        CLPMAlbumsActivity albums = next(action, CLPMAlbumsActivity.class);
        albums.onBackPressed();
        answer(action, albums);
        answer(form, action);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.fb_feedback_photo_item_add_rl).getVisibility());

        album(form, app);
        action = next(form, CLPMActionActivity.class);
        albums = next(action, CLPMAlbumsActivity.class);
        RecyclerView albumList = albums.findViewById(R.id.clpm_album_rv);
        assertEquals("Camera (5)", albumName(albumList, 0));
        assertEquals("Screenshots (1)", albumName(albumList, 1));
        item(albumList, 0).performClick();
        CLPMMultiPhotoPickerActivity picker = next(albums, CLPMMultiPhotoPickerActivity.class);
        RecyclerView photos = picker.findViewById(R.id.clpm_photo_rv);
        for (int i = 0; i < 5; i++) {
            item(photos, i).findViewById(R.id.clpm_image_iv).performClick();
        }
        // the fifth is one too many for the form's four cells
        assertEquals("最多只能选择4张图片", ShadowToast.getTextOfLatestToast());
        // a row recycled for another photo shows that photo's own state
        RecyclerView.ViewHolder row = photos.findViewHolderForAdapterPosition(0);
        photos.getAdapter().onBindViewHolder(row, 4);
        assertFalse(row.itemView.findViewById(R.id.clpm_selector_iv).isSelected());
        photos.getAdapter().onBindViewHolder(row, 0);
        assertTrue(row.itemView.findViewById(R.id.clpm_selector_iv).isSelected());
        // done on the viewer of the picked ones
        item(picker.findViewById(R.id.clpm_selected_rv), 1).performClick();
        CLPMPhotoViewActivity viewer = next(picker, CLPMPhotoViewActivity.class);
        assertEquals("2/4", ((Toolbar) viewer.findViewById(R.id.clpm_title_bar)).getTitle().toString());
        viewer.findViewById(R.id.clpm_done_btn).performClick();
        answer(picker, viewer);
        answer(albums, picker);
        answer(action, albums);
        answer(form, action);

        // copies of the picked ones fill the four cells
        List<String> picked = shadowOf(action).getResultIntent().getStringArrayListExtra("photoData");
        for (int i = 0; i < 4; i++) {
            assertEquals(media.images.get(i).getName(), new File(picked.get(i)).getName());
            assertEquals(media.images.get(i).length(), new File(picked.get(i)).length());
            assertEquals(View.VISIBLE, item(grid, i).findViewById(R.id.fb_feedback_photo_view_rl).getVisibility());
        }
    }
}
