package com.dratetia.support.common.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes the whole stream into the file, replacing what it held; the stream is left open.
     */
    public static void writeToFile(File file, InputStream in) throws IOException {
        // The file is created or truncated, and its parent directory must already exist.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 only at the end of the stream, so short reads just loop.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The output is closed even when a read or write throws, leaving a partial file
            // behind.
            closeQuietly(out);
        }
    }
}
