package com.dratetia.libraries.clui.text;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.dratetia.support.common.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Images for the text spans: the link icon, and pictures fetched by url.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The link icon, size x size pixels.
     */
    public Drawable getDrawable(int size) {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(0xFF718FBA);
        icon.setSize(size, size);
        // setSize only sets the intrinsic size. Bounds are set too, so a span can draw the icon as
        // is.
        icon.setBounds(0, 0, size, size);
        return icon;
    }

    /**
     * Fetches and decodes the picture at url; blocks, so call it off the main thread.
     */
    public Drawable loadDrawable(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data it cannot decode. Turning that into an IOException
            // gives callers one failure path.
            if (bitmap == null) {
                throw new IOException("not an image: " + url);
            }
            // System resources: the bitmap's drawn size follows the system display density.
            return new BitmapDrawable(Resources.getSystem(), bitmap);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
