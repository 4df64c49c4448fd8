/*
 * Compresses one image file into one output file. The source is decoded at a sampled size, turned
 * upright from its EXIF orientation when it is a JPEG, and written as JPEG at quality 60. Each
 * instance handles the single source and output set in its constructor, which also reads EXIF for
 * JPEG paths.
 */
package com.dratetia.support.photomaster.compress;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class CompressWorker {
    private String sourcePath;
    private File outputFile;
    private ExifInterface exif;

    CompressWorker(String sourcePath, File outputFile) throws IOException {
        // Non-JPEG sources leave exif null, which makes rotateBitmap return the decoded bitmap
        // unchanged.
        if (FileChecker.isJpegFile(sourcePath)) {
            exif = new ExifInterface(sourcePath);
        }
        this.outputFile = outputFile;
        this.sourcePath = sourcePath;
    }

    File compressToFile() throws IOException {
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        Bitmap bitmap = BitmapDecoder.decodeFileSampled(sourcePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap rotatedBitmap = rotateBitmap(bitmap);
        // The whole JPEG is built in memory before the output file is opened, and the bitmap is
        // recycled right after encoding.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        rotatedBitmap.recycle();
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            fos.write(baos.toByteArray());
            fos.flush();
        }
        baos.close();
        return outputFile;
    }

    private Bitmap rotateBitmap(Bitmap bitmap) {
        if (exif == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        int degree = 0;
        // Only the three plain rotations set a degree; any other orientation value, flipped ones
        // included, leaves it at 0.
        switch (exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
