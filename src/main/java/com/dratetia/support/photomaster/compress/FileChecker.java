/*
 * Classifies paths by extension and size before compression: which paths count as images, which
 * are JPEGs whose EXIF is read, and which exceed the size threshold.
 */
package com.dratetia.support.photomaster.compress;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class FileChecker {
    private static List<String> supportedExtensions = new ArrayList<>();

    static {
        supportedExtensions.add("jpg");
        supportedExtensions.add("jpeg");
        supportedExtensions.add("png");
        supportedExtensions.add("webp");
        supportedExtensions.add("gif");
    }

    static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // The text after the last dot is compared case-insensitively, so "IMG.JPG" gives "jpg"; a
        // path with no dot is compared whole.
        String extension = path.substring(path.lastIndexOf(".") + 1, path.length());
        return supportedExtensions.contains(extension.toLowerCase());
    }

    static boolean isJpegFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String s = path.substring(path.lastIndexOf("."), path.length()).toLowerCase();
        return s.contains("jpg") || s.contains("jpeg");
    }

    static boolean isCompressionNeeded(int thresholdKb, String path) {
        if (thresholdKb > 0) {
            File file = new File(path);
            // A missing file is reported as needing compression, so it goes on to the worker
            // rather than being returned as is.
            if (!file.exists()) {
                return true;
            }

            // << 10 multiplies the KB by 1024, e.g. 100 gives 102400 bytes.
            return file.length() > (thresholdKb << 10);
        }

        return true;
    }
}
