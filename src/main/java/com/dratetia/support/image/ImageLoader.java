package com.dratetia.support.image;

import android.content.Context;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.dratetia.support.transform.RoundedTransformation;

/**
 * Loads images into views with Glide.
 */
public class ImageLoader {

    /**
     * Loads the config's url (a web address or a file path) into its view, with rounded corners
     * when it has a radius. Call on the main thread.
     */
    public static void displayImage(Context context, ImageConfig config) {
        // Glide.with(context) ties the request to that context's lifecycle.
        DrawableRequestBuilder<String> request = Glide.with(context).load(config.url);
        if (config.radius > 0) {
            request = request.bitmapTransform(new RoundedTransformation(context, config.radius, 0, config.cornerType));
        }
        // Glide cancels any earlier request on the same view before this one starts.
        request.into(config.imageView);
    }
}
