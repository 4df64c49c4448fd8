package com.dratetia.support.download.downloader;

import com.dratetia.support.common.utils.IoUtils;
import com.dratetia.support.download.DownloadConfig;
import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.task.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP 下载器：把任务的 URL 下载到保存目录下由文件名生成器命名的文件。
 * 下载中的数据写在同名 .tmp 文件里，完成后才改名，所以目标文件存在即表示下载完成；
 * 暂停保留 .tmp，下次从已下载的位置续传；取消删除 .tmp。
 */
public class Downloader {

    /**
     * One client shared by every Downloader, so connections and threads are pooled once.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Kept so cancel() and pause() on another thread can abort a blocking execute() or read().
     */
    private volatile Call call;

    private volatile boolean canceled;

    private volatile boolean paused;

    /**
     * 下载进度回调，在下载线程调用。
     */
    public interface Callback {
        void onProgress(long current, long total);
    }

    /**
     * Returns normally when the download is done or stopped by cancel() or pause().
     */
    public void download(DownloadTask task, DownloadConfig config, Callback callback) throws DownloadException {
        HttpUrl url = HttpUrl.parse(task.getUrl());
        if (url == null) {
            // HttpUrl.parse returns null for anything that is not an http or https URL; code 2
            // marks it.
            throw new DownloadException("unsupported url: " + task.getUrl(), 2);
        }
        File target = new File(task.getSavePath(), config.getNameGenerator().generate(task.getUrl()));
        File temp = new File(target.getPath() + ".tmp");
        //noinspection ResultOfMethodCallIgnored
        target.getParentFile().mkdirs();
        // Is 0 when no .tmp exists, so a fresh download sends no Range. Example: a 4096-byte .tmp
        // asks for "bytes=4096-".
        long done = temp.length();
        Request.Builder request = new Request.Builder().url(url);
        if (done > 0) {
            request.header("Range", "bytes=" + done + "-");
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // A stop requested before the call exists has no call to abort, so it is caught here.
            if (canceled || paused) {
                return;
            }
            call = client.newCall(request.build());
            Response response = call.execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new DownloadException("http " + response.code() + ": " + task.getUrl(), response.code());
            }
            // A server that ignores Range answers 200 with the whole body, so the .tmp is
            // rewritten from the start.
            if (response.code() != 206) {
                done = 0;
            }
            long length = response.body().contentLength();
            // Unknown length stays -1; otherwise resumed bytes count. Example: 4096 done plus 6000
            // sent gives 10096.
            long total = length < 0 ? -1 : done + length;
            in = response.body().byteStream();
            out = new FileOutputStream(temp, done > 0);
            byte[] buffer = new byte[8192];
            int count;
            while (!canceled && !paused && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                callback.onProgress(done, total);
            }
        } catch (IOException e) {
            // Aborting the call makes execute() or read() throw; after a stop that is the normal
            // way out.
            if (!canceled && !paused) {
                throw new DownloadException(e.getMessage(), 3);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        // A paused .tmp is kept for resuming; only a finished download is renamed to the target.
        if (canceled) {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
        } else if (!paused && !temp.renameTo(target)) {
            throw new DownloadException("cannot write " + target, 4);
        }
    }

    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    public void pause() {
        paused = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }
}
