/*
 * Turns an image file into JPEG bytes small enough for upload. compressImage first reads only the
 * bounds and the EXIF orientation, then picks a target size from the aspect ratio. It decodes with
 * a power-of-two subsample and lets rotateAndScale apply the orientation and the exact target size
 * before encoding at quality 75. Any failure returns null, and the finally block recycles both
 * intermediate bitmaps.
 */
package com.dratetia.module.feedback.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageCompressor {

    public static byte[] compressImage(Context context, String filePath) {

        Bitmap sampled = null;
        Bitmap transformed = null;
        byte[] picByte = null;
        try {
            // A square or portrait image's width is capped at 640 and a landscape image's height
            // at 960, keeping the aspect ratio; smaller images keep their size. Example: 1200x1600
            // portrait gives 640 wide and (int)(1600 / 1.875) = 853 high.
            int compressSize = 640;
            float landscapeCompressSize = 960;
            int maxSizeLimit = 4500 * 1000;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int angle = readExifOrientation(filePath);

            int w = options.outWidth;
            int h = options.outHeight;

            double targetWidth;
            double targetHeight;

            if (h == w) {
                if (w > compressSize) {
                    targetWidth = targetHeight = compressSize;
                } else {
                    targetWidth = w;
                    targetHeight = h;
                }
            } else if (w > h) {
                if (h > landscapeCompressSize) {
                    targetWidth = (int) (w / (h * 1.0f / landscapeCompressSize));
                    targetHeight = landscapeCompressSize;
                } else {
                    targetWidth = w;
                    targetHeight = h;
                }
            } else {
                if (w > compressSize) {
                    targetWidth = compressSize;
                    targetHeight = (int) (h / (w * 1.0f / compressSize));
                } else {
                    targetWidth = w;
                    targetHeight = h;
                }
            }

            // A second cap on the total pixel count, shrinking both sides by one factor. Only very
            // wide landscapes reach it: 20000x1000 gives 19200x960, about 18.4 million pixels, so
            // the scale is sqrt(4.5e6 / 18.432e6) ≈ 0.494, giving about 9487x474.
            if (targetWidth * targetHeight > maxSizeLimit) {
                double scale = Math.sqrt(maxSizeLimit / (targetWidth * targetHeight));
                targetWidth *= scale;
                targetHeight *= scale;
            }

            // 解码实际图片数据
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

            int sampleSize = 1;
            // Doubles the sample size while half the subsampled height and width both still exceed
            // the target, so the decoded bitmap stays at least as large as the target. Example:
            // 4000x3000 with a 1280x960 target stops at 2 and decodes about 2000x1500.
            while ((h / 2) / sampleSize > targetHeight && (w / 2) / sampleSize > targetWidth) {
                sampleSize *= 2;
            }

            decodeOptions.inSampleSize = sampleSize;
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.outHeight = (int) (targetHeight * 1.1);
            decodeOptions.outWidth = (int) (targetWidth * 1.1);

            // An unreadable file gives a null bitmap here, which fails inside rotateAndScale; the
            // exception is caught, so the method returns null.
            sampled = BitmapFactory.decodeFile(filePath, decodeOptions);

            // The rotation is applied first and the scale second, both measured against the
            // unrotated source. For a 90 or 270 degree turn, targetWidth ends up as the final height.
            transformed = rotateAndScale(sampled, angle, targetWidth, targetHeight);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            transformed.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            baos.flush();
            baos.close();
            picByte = baos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // createBitmap can return the source bitmap itself when nothing changes, so both
            // references may be one object; the isRecycled check stops it from being recycled
            // twice.
            if (sampled != null && !sampled.isRecycled())
                sampled.recycle();
            if (transformed != null && !transformed.isRecycled())
                transformed.recycle();

        }
        return picByte;
    }

    /**
     * width and height are absolute target sizes, turned into scale factors by dividing by the
     * source's own sides; the result is a new bitmap drawn through the matrix with filtering on.
     */
    public static Bitmap rotateAndScale(Bitmap bitmap, int orientation, double width, double height) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (orientation != 0)
            matrix.postRotate(orientation);
        matrix.postScale((float) width / w, (float) height / h);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Maps the EXIF orientation tag to degrees for rotateAndScale. Mirrored orientations, a
     * missing tag and unreadable files all give 0, so such images are left unrotated.
     */
    public static int readExifOrientation(String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return 0;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
