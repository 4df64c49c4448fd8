/*
 * Chooses the directory under the external storage root where ImageSaver writes saved images.
 */
package com.tormeren.lajibranch.helper;

import android.os.Environment;

import java.io.File;

/**
 * 选择保存目录，优先 Photo 文件夹，次选 DCIM，最后自动创建 Photo
 */
public class PhotoDirectory {

    public static File getSaveDir() {
        File dir = Environment.getExternalStorageDirectory();
        File saveDir = new File(dir, "Photo");
        if (saveDir.exists() && saveDir.isDirectory()) {
            return saveDir;
        }
        saveDir = new File(dir, "DCIM");
        if (saveDir.exists() && saveDir.isDirectory()) {
            return saveDir;
        }
        // A new File is needed because saveDir now points at DCIM; reaching here means neither
        // Photo nor DCIM exists as a directory.
        saveDir = new File(dir, "Photo");
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            saveDir.mkdir();
        }
        // The File is returned even if mkdir failed, so a later write into it can throw.
        return saveDir;
    }

}
