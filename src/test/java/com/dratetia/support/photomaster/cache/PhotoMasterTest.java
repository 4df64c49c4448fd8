package com.dratetia.support.photomaster.cache;

import static com.tormeren.lajibranch.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PhotoMasterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowContentResolver gallery = shadowOf(app.getContentResolver());

    @Test
    public void copiesAContentUriIntoTheFileCacheAndSkipsAnEmptyResult() throws Exception {
        // a gallery that has bottle.jpg and finds nothing for the other uri
        Uri photo = Uri.parse("content://gallery.example/images/1");
        Uri gone = Uri.parse("content://gallery.example/images/7");
        gallery.setCursor(gone, new RoboCursor());
        gallery.registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));

        gallery.setCursor(photo, bottle());
        List<String> copied = copy(gone, photo);
        assertEquals(1, copied.size());
        File copy = new File(copied.get(0));
        assertTrue(copy.getPath().endsWith("/PhotoMaster/external/bottle.jpg"));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));

        // the second time the cached copy is handed back, not copied again (the stream is spent)
        gallery.setCursor(photo, bottle());
        assertEquals(copied, copy(photo));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));

        // a copy gone from disk is copied again and kept; a result without the name is skipped
        copy.delete();
        gallery.registerInputStream(photo, new ByteArrayInputStream(new byte[]{5, 6}));
        gallery.setCursor(photo, bottle());
        RoboCursor nameless = new RoboCursor();
        nameless.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns._ID));
        nameless.setResults(new Object[][]{{7}});
        gallery.setCursor(gone, nameless);
        assertEquals(copied, copy(gone, photo));
        assertArrayEquals(new byte[]{5, 6}, Files.readAllBytes(copy.toPath()));
    }

    private static RoboCursor bottle() {
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        row.setResults(new Object[][]{{"bottle.jpg"}});
        return row;
    }

    private List<String> copy(Uri... uris) throws Exception {
        AtomicReference<List<String>> result = new AtomicReference<>();
        PhotoMaster.INSTANCE.copyExternalFiles(app, Arrays.asList(uris), paths -> {
            result.set(new ArrayList<>(paths));
            return null;
        });
        return await(result::get);
    }
}
