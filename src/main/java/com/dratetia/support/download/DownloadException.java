package com.dratetia.support.download;

/**
 * 下载异常。
 */
public class DownloadException extends Exception {

    // 错误码
    private int code;

    public DownloadException(String s, int code) {
        // The code is kept with the message; the scheduler uses 1 for rejected moves and the
        // manager uses 13 for the data source timeout.
        super(s);
        this.code = code;
    }
}
