package com.dratetia.module.feedback.util;

import static com.tormeren.lajibranch.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

    @Test
    public void shrinksALargePhotoToAJpegOfAtMost640Wide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File large = photo(app.getCacheDir(), "large.jpg", 1800, 2400);

        byte[] jpeg = ImageCompressor.compressImage(app, large.getPath());
        assertTrue(jpeg.length < large.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        assertEquals(640, bounds.outWidth);
        // 1800 x 2400 scaled to 640 wide keeps the ratio: 2400 * 640 / 1800 = 853.33, truncated to
        // 853.
        assertEquals(853, bounds.outHeight);
        // 0xFFD8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
    }
}
