package com.dratetia.support.photomaster.compress;

import static com.tormeren.lajibranch.TestSupport.await;
import static com.tormeren.lajibranch.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dratetia.support.photomaster.PhotoMasterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> results = new CopyOnWriteArrayList<>();

    @Test
    public void shrinksALargePhotoAndPassesASmallOneThrough() throws Exception {
        File large = photo(activity.getCacheDir(), "large.jpg", 1800, 2400);
        File small = photo(activity.getCacheDir(), "small.png", 20, 20);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<?> files = (List<?>) compress(large.getPath(), small.getPath()).get(1);
        File out = (File) files.get(0);
        assertEquals("compress", out.getParentFile().getName());
        assertTrue(out.length() < large.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), bounds);
        assertEquals(900, bounds.outWidth);
        assertEquals(1200, bounds.outHeight);
        // under the 100 KB threshold the original is handed back
        assertEquals(small, files.get(1));
    }

    @Test
    public void refusesWithoutTheStoragePermissionAndStopsAtANonImage() throws Exception {
        Object denied = compress(photo(activity.getCacheDir(), "a.jpg", 10, 10).getPath()).get(0);
        assertTrue(((Throwable) denied).getMessage().contains("is denied"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Object> nonImage = compress(new File(activity.getCacheDir(), "notes.txt").getPath());
        assertEquals("start", nonImage.get(0));
        assertTrue(nonImage.get(1) instanceof PhotoMasterException);
        assertTrue(((Throwable) nonImage.get(1)).getMessage().contains("notes.txt"));
    }

    /** Runs the compressor as a caller does; returns what the callback got: "start", then an error or the two lists. */
    private List<Object> compress(String... paths) throws Exception {
        results.clear();
        ImageCompressor.with(activity).addPaths(Arrays.asList(paths)).setCallback(new CompressCallback() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onError(Throwable e) {
                results.add(Looper.getMainLooper().isCurrentThread() ? e : "off the main thread");
            }

            @Override
            public void onSuccess(@NonNull List<File> compressedFiles, @NonNull List<File> failedFiles) {
                results.add(compressedFiles);
            }
        }).start();
        return await(() -> results.isEmpty() || "start".equals(results.get(results.size() - 1))
                ? null : new ArrayList<>(results));
    }
}
