/*
 * Builds file paths in the app's cache area for camera, crop, compress and external files, each
 * kind in its own subfolder under a PhotoMaster folder. The public factories choose the subfolder
 * and a timestamp-based name, and resolveStorageFile chooses the cache root and creates missing
 * folders. Only folders are created, never the file itself. When no name is given, the returned
 * File is the subfolder.
 */
package com.dratetia.support.photomaster.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.os.BuildCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FileStorage {
    /**
     * 创建一个相机缓存文件
     * 存放在相机路径下的.jpg文件
     */
    public static File newCameraFile(Context context) {
        return newCameraFile(context, "jpg");
    }

    /**
     * 创建一个相机缓存文件
     * 存放在相机路径下的.指定后缀文件
     */
    public static File newCameraFile(Context context, @NonNull String ext) {
        // All dots are stripped from ext before one is prepended, so "png" and ".png" both give a
        // name ending in ".png", and ".tar.gz" becomes "targz".
        return resolveStorageFile(context, "camera", generateFileName() + "." + ext.replaceAll("\\.", ""));
    }

    /**
     * 创建一个相机缓存文件
     * 存放在裁剪路径下的.jpg文件
     */
    public static File newCropFile(Context context) {
        return newCropFile(context, "jpg");
    }

    /**
     * 创建一个相机缓存文件
     * 存放在裁剪路径下的.指定后缀文件
     */
    public static File newCropFile(Context context, @NonNull String ext) {
        return resolveStorageFile(context, "crop", generateFileName() + "." + ext.replaceAll("\\.", ""));
    }

    /**
     * 创建一个相机缓存文件
     * 存放在压缩路径下的.jpg文件
     */
    public static File newCompressFile(Context context) {
        return newCompressFile(context, "jpg");
    }

    /**
     * 创建一个相机缓存文件
     * 存放在压缩路径下的.指定后缀文件
     */
    public static File newCompressFile(Context context, @NonNull String ext) {
        return resolveStorageFile(context, "compress", generateFileName() + "." + ext.replaceAll("\\.", ""));
    }

    /**
     * 创建一个外部传输的缓存文件
     * 存放在指定路径下
     */
    public static File newExternalFile(Context context, String fileName) {
        // The name is used exactly as given, with no extension or uniqueness added. A null or
        // empty name makes this return the external folder instead of a file.
        return resolveStorageFile(context, "external", fileName);
    }

    /**
     * 创建一个外部传输的缓存文件
     * 存放在指定路径下
     */
    public static File newExternalFile(Context context) {
        // Returns the <cache>/PhotoMaster/external directory itself, created if missing.
        return resolveStorageFile(context, "external", null);
    }

    /**
     * 生成文件名
     */
    private static String generateFileName() {
        // Gives fourteen digits of local time to the second, in a fixed locale so the output does
        // not depend on the device language. An unpadded 0 to 999 follows, so names made in the
        // same second usually differ and the name length varies.
        String format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        format = format + (int) (Math.random() * 1000);
        return format;
    }

    private static File resolveStorageFile(Context context, @NonNull String subFolder, @Nullable String fileName) {

        final File cacheDir;
        if (BuildCompat.isAtLeastQ()) {
            cacheDir = context.getExternalCacheDir();
        } else {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheDir = context.getExternalCacheDir();
            } else {
                cacheDir = context.getCacheDir();
            }
        }

        final File rootDir;
        // The root of the returned path comes from this check: the external cache when storage is
        // mounted, otherwise the internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootDir = context.getExternalCacheDir();
        } else {
            rootDir = context.getCacheDir();
        }
        File file;
        if (!TextUtils.isEmpty(fileName)) {
            // The leading separator still resolves under rootDir, giving
            // <cache>/PhotoMaster/<subFolder>/<fileName>.
            file = new File(rootDir, File.separator + "PhotoMaster" + File.separator + subFolder + File.separator + fileName);
            // Only the parent folders are made; the caller writes the file itself.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        } else {
            file = new File(rootDir, File.separator + "PhotoMaster" + File.separator + subFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }
}
