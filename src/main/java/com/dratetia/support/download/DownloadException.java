/*
 * Checked exception pairing a message with an integer error code for download failures.
 */
package com.dratetia.support.download;

/**
 * 下载异常。
 */
public class DownloadException extends Exception {

    // 错误码
    private int code;

    public DownloadException(String message, int code) {
        super(message);
        this.code = code;
    }
}
