/*
 * Decodes images from bytes or a file path at reduced size in two passes. A bounds-only pass reads
 * the width and height, then calculateSampleSize turns them into the inSampleSize for the real
 * decode.
 */
package com.dratetia.support.photomaster.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BitmapDecoder {

    /**
     * 解析byte数组
     */
    public static Bitmap decodeBytesSampled(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, createSampleOptions(options.outWidth, options.outHeight));
    }

    /**
     * 解析bitmap
     */
    static Bitmap decodeFileSampled(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        return BitmapFactory.decodeFile(filePath, createSampleOptions(options.outWidth, options.outHeight));
    }

    private static BitmapFactory.Options createSampleOptions(int width, int height) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = calculateSampleSize(width, height);
        return option;
    }

    /**
     * Odd sides are first rounded up to even. Near-square images, with a short/long ratio above
     * 0.5625, use fixed bands on the long side, so 4000x3000 gives 2. Ratios in (0.5, 0.5625]
     * divide the long side by 1280, so 1920x1080 gives 1. Narrower images scale by the ratio:
     * 1000x3000 gives ratio 1/3 and ceil(3000 / 3840) = 1.
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight) {
        if (srcWidth % 2 == 1) {
            srcWidth++;
        }

        if (srcHeight % 2 == 1) {
            srcHeight++;
        }

        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);

        float scale = ((float) shortSide / longSide);
        if (scale <= 1 && scale > 0.5625) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide >= 1664 && longSide < 4990) {
                return 2;
            } else if (longSide >= 4990 && longSide < 10240) {
                return 4;
            } else {
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            int result = longSide / 1280;
            return result == 0 ? 1 : result;
        } else {
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }
}
