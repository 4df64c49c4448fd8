package com.dratetia.support.image;

import android.widget.ImageView;

/**
 * What {@link ImageLoader#displayImage} loads and where: the url, the view, and the corners to
 * round (radius 0 leaves them square).
 */
public class ImageConfig {

    /**
     * Which corners RoundedTransformation rounds; ALL unless the builder sets another.
     */
    public enum CornerType {
        ALL,
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT,
        TOP, BOTTOM, LEFT, RIGHT,
        OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT
    }

    final String url;
    /**
     * In pixels; 0 or less makes ImageLoader skip the rounding entirely.
     */
    final int radius;
    final CornerType cornerType;
    final ImageView imageView;

    /**
     * Copies the builder's values, so changing the builder afterwards does not affect a built
     * config.
     */
    private ImageConfig(Builder builder) {
        url = builder.url;
        radius = builder.radius;
        cornerType = builder.cornerType;
        imageView = builder.imageView;
    }

    public static class Builder {
        private String url;
        private int radius;
        private CornerType cornerType = CornerType.ALL;
        private ImageView imageView;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * Corner radius in pixels.
         */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder cornerType(CornerType cornerType) {
            this.cornerType = cornerType;
            return this;
        }

        public Builder into(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
