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

        Bitmap bm = null;
        Bitmap bm1 = null;
        byte[] picByte = null;
        try {
            int compressSize = 640;
            float compressSize2 = 960;
            // Sizes are in pixels. 640 caps the short side of square and portrait images, 960 caps
            // the height of landscape ones, and the pixel count is capped at 4,500,000.
            int maxSizeLimit = (int) (4500 * 1000);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are read here, so no pixel memory is allocated. This pass just fills
            // outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int angle = readExifOrientation(filePath);

            int w = options.outWidth;
            int h = options.outHeight;

            double wFlag;
            double hFlag;

            // Targets keep the aspect ratio. For example, a 4000x3000 landscape image becomes
            // 1280x960, and a 3000x4000 portrait image becomes 640x853.
            if (h == w) {
                if (w > compressSize) {
                    wFlag = hFlag = compressSize;
                } else {
                    wFlag = w;
                    hFlag = h;
                }
            } else if (w > h) {
                if (h > compressSize2) {
                    wFlag = (int) (w / (h * 1.0f / compressSize2));
                    hFlag = compressSize2;
                } else {
                    wFlag = w;
                    hFlag = h;
                }
            } else {
                if (w > compressSize) {
                    wFlag = compressSize;
                    hFlag = (int) (h / (w * 1.0f / compressSize));
                } else {
                    wFlag = w;
                    hFlag = h;
                }
            }

            // Both sides are scaled by the square root of the overshoot, which keeps the ratio and
            // brings the area down to the limit.
            if (wFlag * hFlag > maxSizeLimit) {
                double x = Math.sqrt(maxSizeLimit / (wFlag * hFlag));
                wFlag *= x;
                hFlag *= x;
            }

            // 解码实际图片数据
            BitmapFactory.Options option2 = new BitmapFactory.Options();

            int sampleSize = 1;
            // Doubles the sample size while a further halving would still stay above both targets.
            // For 4000x3000 down to 1280x960 it stops at 2, decoding at 2000x1500.
            while ((h / 2) / sampleSize > hFlag && (w / 2) / sampleSize > wFlag) {
                sampleSize *= 2;
            }

            option2.inSampleSize = sampleSize;
            option2.inJustDecodeBounds = false;
            // Setting outHeight and outWidth does not change the decode size; only inSampleSize
            // shrinks the decoded bitmap.
            option2.outHeight = (int) (hFlag * 1.1);
            option2.outWidth = (int) (wFlag * 1.1);

            bm = BitmapFactory.decodeFile(filePath, option2);

            // The rotation is applied first and the scale second, both measured against the
            // unrotated source. For a 90 or 270 degree turn, wFlag ends up as the final height.
            bm1 = rotateAndScale(bm, angle, wFlag, hFlag);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm1.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            baos.flush();
            baos.close();
            picByte = baos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Both bitmaps are recycled on every path, so the caller only ever receives bytes.
            if (bm != null && !bm.isRecycled())
                bm.recycle();
            if (bm1 != null && !bm1.isRecycled())
                bm1.recycle();

        }
        return picByte;
    }

    /**
     * Scale factors are target size divided by source size, so the result is exactly width x
     * height before rotation is taken into account.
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
     * Maps the EXIF orientation tag to clockwise degrees. Flipped or transposed values and read
     * errors all give 0.
     */
    public static int readExifOrientation(String str) {
        try {
            ExifInterface exifInterface = new ExifInterface(str);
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
