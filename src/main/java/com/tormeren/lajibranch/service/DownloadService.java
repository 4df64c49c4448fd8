package com.tormeren.lajibranch.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.tormeren.lajibranch.R;
import com.dratetia.support.compat.file.FileProviderHelper;
import com.dratetia.support.compat.notification.NotificationChannelHelper;
import com.dratetia.support.common.util.NetUtils;
import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.DownloadManager;
import com.dratetia.support.download.task.DownloadTask;
import com.dratetia.support.download.listener.DownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

public class DownloadService extends Service {

    private NotificationManager notificationManager;
    private Context appContext;
    private int notificationId;
    private String currentUrl;
    private Vector<String> activeUrls = new Vector<>();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        appContext = this.getApplicationContext();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NetUtils.init(this);
        if (intent != null) {
            boolean cancelDownloading = intent.getBooleanExtra("extra_cancel", false);
            String url = intent.getStringExtra("extra_url");
            String apkTitle = intent.getStringExtra("extra_title");
            if (!cancelDownloading && !TextUtils.isEmpty(url)) {
                currentUrl = url;
                notificationId = url.hashCode();
                if (activeUrls.contains(url)) {
                    Toast.makeText(this, "正在下载", Toast.LENGTH_LONG).show();
                    return super.onStartCommand(intent, flags, startId);
                }
                activeUrls.add(url);
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new DownloadRunnable().configure(url, apkTitle));
            }
            if (cancelDownloading && !TextUtils.isEmpty(url)) {
                DownloadManager.getInstance().cancelByUrl(url);
                activeUrls.remove(url);
                notificationManager.cancel(url.hashCode());
                if (activeUrls.isEmpty()) stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class DownloadRunnable implements Runnable {

        private String url;
        private String title;
        private int notificationId;
        private int lastProgress = -1;

        public Runnable configure(String url, String title) {
            this.url = url;
            this.notificationId = url.hashCode();
            this.title = title;
            return this;
        }

        @Override
        public void run() {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, NotificationChannelHelper.INSTANCE.ensureDownloadChannel(appContext));
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.svg_icon_download));
            builder.setOngoing(true)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker("开始下载")
                    .setContentTitle("下载中(点击取消)");

            if (!TextUtils.isEmpty(title)) {
                builder.setContentText(title);
            }

            Intent intent = new Intent(appContext, DownloadService.class);
            intent.putExtra("extra_cancel", true);
            intent.putExtra("extra_url", url);
            PendingIntent pendingIntent = PendingIntent.getService(appContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            builder.setProgress(100, 0, true);
            startForeground(notificationId, builder.build());
            notificationManager.notify(notificationId, builder.build());

            DownloadManager.getInstance().download(url, new DownloadListener() {

                @Override
                public void onSuccess(DownloadTask task, File targetFile) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FileProviderHelper.instance.setIntentDataAndType(appContext, targetFile, intent, "application/vnd.android.package-archive", false);
                    intent.putExtra("return-data", false);
                    if (isZipFile(targetFile)) {
                        PackageManager packageManager = getPackageManager();
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent);
                        }
                    }
                    PendingIntent openPendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    builder.setProgress(100, 100, false);
                    builder.setContentTitle("下载完成");
                    builder.setOngoing(false);
                    builder.setContentIntent(openPendingIntent);
                    notificationManager.notify(notificationId, builder.build());
                    activeUrls.remove(url);
                    if (activeUrls.isEmpty()) {
                        // the notice of the finished download stays after the service
                        stopForeground(false);
                        stopSelf();
                    }
                }

                @Override
                public void onProgress(DownloadTask task, long current, long total) {
                    int progress = (int) (current * 100 / (total == 0 ? 1 : total));
                    builder.setProgress(100, progress, false);
                    if (progress - lastProgress > 2 || progress >= 100) {
                        notificationManager.notify(notificationId, builder.build());
                        lastProgress = progress;
                    }
                }

                @Override
                public void onFailure(DownloadTask task, DownloadException e) {
                    builder.setContentTitle("下载失败, 请重试");
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);
                    builder.setProgress(100, 0, true);
                    notificationManager.notify(notificationId, builder.build());
                    activeUrls.remove(url);
                    if (activeUrls.isEmpty()) stopSelf();
                }
            });

        }
    }

    private static byte[] zipLocalHeader = {0x50, 0x4B, 0x03, 0x04};
    private static byte[] zipEndHeader = {0x50, 0x4B, 0x05, 0x06};

    public static boolean isZipFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.isDirectory()) {
            return false;
        }

        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buff = new byte[4];

            boolean isZip = false;
            int r = in.read(buff, 0, 4);
            if (r == 4) {
                if (Arrays.equals(zipLocalHeader, buff) || Arrays.equals(zipEndHeader, buff)) {
                    isZip = true;
                }
            }

            return isZip;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
