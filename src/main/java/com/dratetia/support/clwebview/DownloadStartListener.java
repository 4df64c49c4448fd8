/*
 * Handles WebView download requests by opening the URL in any app that can view it, with a short
 * toast saying whether one was found.
 */
package com.dratetia.support.clwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

/**
 * 下载功能监听器
 */

class DownloadStartListener implements DownloadListener {

    private Context context;

    public DownloadStartListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Checking for a resolving activity first keeps startActivity from failing when nothing
        // can handle the URI.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "你的浏览器不支持下载", Toast.LENGTH_SHORT).show();
        }
    }
}
