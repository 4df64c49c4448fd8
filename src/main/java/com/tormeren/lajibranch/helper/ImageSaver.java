/*
 * Saves images into the directory chosen by PhotoDirectory, and starts DownloadService for general
 * downloads. saveImage takes one of two paths. A base64 data URL is decoded and written on the
 * calling thread. Any other URL is opened here and then read on a new background thread, which
 * reports back through a weakly held Handler. After each successful write, the file is passed to
 * DeviceInfo.notifyMediaScan and a toast shows the save directory.
 */
package com.tormeren.lajibranch.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tormeren.lajibranch.service.DownloadService;
import com.dratetia.support.common.utils.DeviceInfo;
import com.dratetia.support.common.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class ImageSaver {

    /**
     * Does nothing when context is null or url is empty; fileName may be null and is put unchanged
     * into the title extra.
     */
    public static void startDownload(Context context, String url, String fileName) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", fileName);
        context.startService(intent);

    }

    public static void saveImage(final Context context, String url, final WeakReference<Handler> handlerRef) {
        // Data URL path: a comma must separate the header from the payload before any decoding is
        // tried.
        if (URLUtil.isDataUrl(url) && url.contains(",")) {
            try {
                String[] info = url.split(",");
                // Requires exactly two parts and "base64" in the header, as in
                // "data:image/png;base64,<payload>"; a payload with an extra comma or a non-base64
                // header is skipped with no toast.
                if (info.length == 2 && info[0].contains("base64")) {
                    byte[] cover = Base64.decode(info[1], android.util.Base64.DEFAULT);

                    File dir = PhotoDirectory.getSaveDir();

                    InputStream input = new ByteArrayInputStream(cover);
                    // The name is the current time in milliseconds with a ".jpg" suffix, whatever
                    // the actual image format.
                    File file = new File(dir, System.currentTimeMillis() + ".jpg");
                    IoUtils.writeToFile(file, input);
                    IoUtils.closeQuietly(input);
                    DeviceInfo.notifyMediaScan(context, Uri.fromFile(file));
                    Toast.makeText(context, "图片已保存至" + dir.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Reached on any failure in this path, for example Base64.decode throwing
                // IllegalArgumentException on bad input, or a failed write.
                Toast.makeText(context, "暂不支持下载", Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                // new URL throws for a malformed URL or an unknown scheme, and that lands in the
                // catch below; openConnection does not connect yet.
                URL imageUrl = new URL(url);
                final URLConnection conn = imageUrl.openConnection();
                // Only a 30 second read timeout is set; the connect timeout keeps its default.
                conn.setReadTimeout((int) TimeUnit.SECONDS.toMillis(30));

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            File dir = PhotoDirectory.getSaveDir();
                            // getInputStream makes the actual connection and request, so all
                            // network I/O runs on this worker thread.
                            InputStream input = conn.getInputStream();
                            File file = new File(dir, System.currentTimeMillis() + ".jpg");
                            try {
                                IoUtils.writeToFile(file, input);
                            } finally {
                                // The stream is closed even when writing fails; the exception
                                // still reaches the outer catch.
                                IoUtils.closeQuietly(input);
                            }
                            DeviceInfo.notifyMediaScan(context, Uri.fromFile(file));
                            final String msg = "图片已保存至" + dir.getAbsolutePath();
                            // The handler is fetched only after the work is done; if it has been
                            // collected, no toast is shown at all.
                            Handler handler = handlerRef.get();
                            if (handler != null) {
                                // The toast is posted to the handler's thread instead of being
                                // shown from this worker thread.
                                handler.post(() -> showSavedToast(context, msg));
                            }
                        } catch (Exception e) {
                            Handler handler = handlerRef.get();
                            if (handler != null) {
                                handler.post(() -> showFailToast(context));
                            }
                        }
                    }

                    private void showSavedToast(Context context, String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }

                    private void showFailToast(Context context) {
                        Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    }
                }.start();
            } catch (Exception e) {
                Toast.makeText(context, "暂不支持下载", Toast.LENGTH_LONG).show();
            }
        }

    }

}
