/*
 * Holds the shared save directory and file-name generator; the manager assigns the package-private
 * fields directly.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.filename.FileNameGenerator;

/**
 * 全局配置。
 */
public final class DownloadConfig {

    String savePath;

    FileNameGenerator nameGenerator;

    public String getSavePath() {
        return savePath;
    }

    public FileNameGenerator getNameGenerator() {
        return nameGenerator;
    }

}
