package com.dratetia.support.image;

import static com.tormeren.lajibranch.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @Test
    public void glideLoadsAFileWithRoundedCorners() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap shown = shown(context, file, ImageConfig.CornerType.ALL);
        // RoundedTransformation rounded the four corners, as the feedback form's photos have them
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(0, Color.alpha(shown.getPixel(39, 39)));
        assertEquals(Color.RED, shown.getPixel(20, 0));
        assertEquals(Color.RED, shown.getPixel(20, 20));

        // one diagonal: those two corners round, the rest is filled up to the arcs
        shown = shown(context, file, ImageConfig.CornerType.DIAGONAL_FROM_TOP_LEFT);
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(Color.RED, shown.getPixel(19, 1));
        assertEquals(Color.RED, shown.getPixel(39, 0));
    }

    /** What an ImageView shows of the file loaded with radius 10 on these corners. */
    private static Bitmap shown(Context context, File file, ImageConfig.CornerType corners) throws Exception {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        ImageLoader.displayImage(context, new ImageConfig.Builder().url(file.getPath()).radius(10)
                .cornerType(corners).into(view).build());
        Drawable drawable = await(view::getDrawable);
        Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(shown));
        return shown;
    }
}
