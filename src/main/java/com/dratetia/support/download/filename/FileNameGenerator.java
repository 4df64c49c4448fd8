package com.dratetia.support.download.filename;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dratetia.support.common.utils.codec.Encoder;

/**
 * 由 URL 生成保存文件名：URL 的 MD5 加上 URL 中的扩展名，不同 URL 不会写到同一文件。
 */
public class FileNameGenerator {

    public String generate(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // With no extension in the URL, the name is just the 32-character digest.
        return Encoder.encode(url) + (TextUtils.isEmpty(extension) ? "" : "." + extension);
    }
}
