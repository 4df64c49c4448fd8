package com.dratetia.support.photomaster;

import static com.tormeren.lajibranch.TestSupport.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsActivity;
import com.dratetia.support.photomaster.pickPhoto.CLPMMultiPhotoPickerActivity;
import com.dratetia.support.photomaster.pickPhoto.CLPMPhotoViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMasterActivityTest {

    /** A screen asking for photos as the feedback form does. */
    public static class Host extends PhotoMasterActivity {
        List<String> photos;
        boolean cancelled;

        @Override
        public void onSuccess(List<String> result) {
            photos = result;
        }

        @Override
        public void onError(Throwable e) {
            throw new AssertionError(e);
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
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
    private void answer(Activity parent, Activity child) throws InterruptedException {
        for (int i = 0; i < 500 && !child.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(parent).callOnActivityResult(requestCodes.get(child),
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static String albumName(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.clpm_album_name_tv)).getText().toString();
    }

    private static byte[] jpeg(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private Host host() {
        // granted by the user
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    @Test
    public void albumListsTheAlbumsAndReturnsThePickedPhotosUpToTheMax() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        File root = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg",
                "Pictures/Screenshots/s.jpg"}) {
            File image = new File(root, path);
            image.getParentFile().mkdirs();
            Files.write(image.toPath(), jpeg(8));
            media.images.add(image);
        }
        Host host = host();

        host.createRequest().selectPhoto().countRange(0, 2).next().compress().requestCode(200).start();
        CLPMActionActivity action = next(host, CLPMActionActivity.class);
        CLPMAlbumsActivity albums = next(action, CLPMAlbumsActivity.class);
        RecyclerView albumList = albums.findViewById(R.id.clpm_album_rv);
        assertEquals("Camera (3)", albumName(albumList, 0));
        assertEquals("Screenshots (1)", albumName(albumList, 1));
        item(albumList, 0).performClick();
        CLPMMultiPhotoPickerActivity picker = next(albums, CLPMMultiPhotoPickerActivity.class);
        RecyclerView photos = picker.findViewById(R.id.clpm_photo_rv);
        for (int i = 0; i < 3; i++) {
            item(photos, i).findViewById(R.id.clpm_image_iv).performClick();
        }
        // the third is one too many
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        // done on the viewer of the picked ones
        item(picker.findViewById(R.id.clpm_selected_rv), 1).performClick();
        CLPMPhotoViewActivity viewer = next(picker, CLPMPhotoViewActivity.class);
        assertEquals("2/2", ((Toolbar) viewer.findViewById(R.id.clpm_title_bar)).getTitle().toString());
        viewer.findViewById(R.id.clpm_done_btn).performClick();
        answer(picker, viewer);
        answer(albums, picker);
        answer(action, albums);
        answer(host, action);

        assertEquals(2, host.photos.size());
        assertArrayEquals(Files.readAllBytes(media.images.get(0).toPath()),
                Files.readAllBytes(new File(host.photos.get(0)).toPath()));
        assertArrayEquals(Files.readAllBytes(media.images.get(1).toPath()),
                Files.readAllBytes(new File(host.photos.get(1)).toPath()));
    }

    @Test
    public void cameraReturnsItsPhotoCompressedUnderTheRequestCodeGiven() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Host host = host();

        host.createRequest().takePhoto().count(1).next().compress().requestCode(200).start();
        CLPMActionActivity action = next(host, CLPMActionActivity.class);
        assertEquals(200, (int) requestCodes.get(action));
        ShadowActivity.IntentForResult camera = shadowOf(action).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes its photo where it was asked to
        byte[] photo = jpeg(400);
        try (OutputStream out = app.getContentResolver().openOutputStream(
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(action).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        answer(host, action);

        assertEquals(1, host.photos.size());
        File compressed = new File(host.photos.get(0));
        assertEquals("compress", compressed.getParentFile().getName());
        assertTrue(compressed.length() > 0 && compressed.length() < photo.length);
    }

    @Test
    public void backOnTheAlbumsCancels() throws Exception {
        Host host = host();

        host.createRequest().selectPhoto().countRange(0, 4).next().start();
        CLPMActionActivity action = next(host, CLPMActionActivity.class);
        CLPMAlbumsActivity albums = next(action, CLPMAlbumsActivity.class);
        albums.onBackPressed();
        answer(action, albums);
        answer(host, action);

        assertTrue(host.cancelled);
    }
}
