package com.tormeren.lajibranch.ui.widget.virtualTabLayout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TintViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rectangleViewFillsARoundedRectInItsColourAtLowAlpha() {
        RectangleView view = new RectangleView(app);
        // Before setColor there is no fill, so draw reports nothing.
        assertEquals("nothing", draw(view));

        view.setColor(Color.RED);
        // Alpha 38 of 255 is about 15%, and the gradient's two ends are the same colour.
        assertEquals("Rect(0, 0 - 200, 60) r=10.0 alpha=38 ffff0000>ffff0000", draw(view));
    }

    @Test
    public void gradientViewFadesItsColourOutAndWhiteNotAtAll() {
        GradientView view = new GradientView(app);
        view.setColor(Color.BLUE);
        // Alpha 51 of 255 is 20%, and the gradient runs from the colour to transparent black.
        assertEquals("Rect(0, 0 - 200, 60) r=0.0 alpha=51 ff0000ff>00000000", draw(view));

        view.setColor(Color.WHITE);
        // White gets alpha 0, so its fill draws nothing visible.
        assertEquals("Rect(0, 0 - 200, 60) r=0.0 alpha=0 ffffffff>00000000", draw(view));
    }

    /**
     * Lays the view out at 200x60 px and draws it; then tells the fill it drew: bounds, corner radius, alpha
     * and gradient colours (Robolectric's canvas keeps no pixels, its paints no alpha).
     */
    private static String draw(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 60);
        view.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));
        // The fill is read by the field name mDrawable. Renaming that field breaks this test at
        // run time, not at compile time.
        GradientDrawable fill = ReflectionHelpers.getField(view, "mDrawable");
        // Locale.ROOT keeps the radius as "10.0" under a default locale that writes decimal
        // commas.
        return fill == null ? "nothing" : String.format(Locale.ROOT, "%s r=%.1f alpha=%d %08x>%08x", fill.getBounds(),
                fill.getCornerRadius(), fill.getAlpha(), fill.getColors()[0], fill.getColors()[1]);
    }
}
