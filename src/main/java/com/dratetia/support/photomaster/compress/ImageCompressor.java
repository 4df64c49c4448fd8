/*
 * Compresses a list of image paths in the background and reports the results on the main thread. A
 * Builder collects the paths, a KB threshold (default 100) and an optional callback. start()
 * builds a fresh compressor, which checks permission and input on the caller's thread, calls
 * onStart, then runs compressAll on AsyncTask's thread pool. Each path is returned as is when
 * small, compressed by a CompressWorker into a FileStorage file, or counted as failed. The result
 * lists are filled on the worker thread and handed over only through a post to the main looper.
 */
package com.dratetia.support.photomaster.compress;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dratetia.support.photomaster.PhotoMasterException;
import com.dratetia.support.photomaster.cache.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩器
 */
public class ImageCompressor {
    private ImageCompressor(Builder builder) {
        this.sourcePaths = builder.sourcePaths;
        this.thresholdKb = builder.thresholdKb;
        this.ignoreErrors = builder.ignoreErrors;
        this.callback = builder.callback;
        this.compressedFiles = new ArrayList<>();
        this.failedFiles = new ArrayList<>();
        // Bound to the main looper, so results and errors from the background loop reach the
        // callback on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private Activity activity;
        private List<String> sourcePaths;
        private int thresholdKb = 100;
        private boolean ignoreErrors;
        private CompressCallback callback;

        private Builder(Activity activity) {
            this.activity = activity;
            this.sourcePaths = new ArrayList<>();
        }

        /**
         * 原图路径列表
         */
        public Builder addPaths(List<String> paths) {
            // Appends to earlier paths rather than replacing them, so repeated calls accumulate,
            // and a duplicate path is processed once for each time it was added.
            sourcePaths.addAll(paths);
            return this;
        }

        /**
         * 最小压缩阈值（KB）
         */
        public Builder setThresholdKb(int thresholdKb) {
            // Stored as-is; FileChecker compares file length against thresholdKb << 10 bytes, and zero
            // or negative forces compression of every file.
            this.thresholdKb = thresholdKb;
            return this;
        }

        public Builder setCallback(@Nullable CompressCallback callback) {
            this.callback = callback;
            return this;
        }

        private ImageCompressor build() {
            // Puts in a no-op callback when none was set, so the compressor calls callback methods
            // without null checks.
            applyDefaultCallback();
            return new ImageCompressor(this);
        }

        private void applyDefaultCallback() {
            if (callback == null) {
                callback = new CompressCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSuccess(@NonNull List<File> compressedFiles, @NonNull List<File> failedFiles) {

                    }
                };
            }
        }

        /**
         * Each call builds a new compressor with empty result lists and starts it at once.
         */
        public void start() {
            build().startCompression(activity);
        }
    }

    private List<String> sourcePaths;
    private int thresholdKb;
    private boolean ignoreErrors;
    private CompressCallback callback;
    private List<File> compressedFiles;
    private List<File> failedFiles;
    private Handler handler;

    @UiThread
    private void startCompression(final Activity activity) {
        // Before API 23, permissions are granted at install time, so the runtime check runs only
        // from M onward; a denial is reported synchronously with code 3 and nothing starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                callback.onError(new PhotoMasterException(3,
                        "permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE + " is denied"));
                return;
            }
        }

        if (sourcePaths.isEmpty()) {
            callback.onError(new IllegalArgumentException("source file cannot be empty"));
            return;
        }

        // onStart runs on the calling thread before the task is queued, so it comes before any
        // onError or onSuccess posted by the loop.
        callback.onStart();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> compressAll(activity));
    }

    /**
     * Paths are handled in order. Without ignoreErrors the first failure ends the loop, onError is
     * posted to the main thread and onSuccess is never posted; with it, failing paths go to
     * failedFiles.
     */
    private void compressAll(Activity activity) {
        for (String path : sourcePaths) {
            // A path without a supported extension counts as a failure and, without ignoreErrors,
            // ends the run with code 5.
            if (FileChecker.isImageFile(path)) {
                if (FileChecker.isCompressionNeeded(thresholdKb, path)) {
                    try {
                        CompressWorker worker = new CompressWorker(path,
                                FileStorage.newCompressFile(activity));
                        // Each compressed image goes to a new file in the compress cache folder;
                        // the source file is not modified.
                        compressedFiles.add(worker.compressToFile());
                    } catch (Exception e) {
                        if (!ignoreErrors) {
                            handler.post(() -> callback.onError(e));
                            return;
                        } else {
                            failedFiles.add(new File(path));
                        }
                    }
                } else {
                    // The original file is returned.
                    compressedFiles.add(new File(path));
                }
            } else {
                //not a image file
                if (!ignoreErrors) {
                    handler.post(() -> callback.onError(new PhotoMasterException(5,
                            "can not read the path: " + path)));
                    return;
                } else {
                    failedFiles.add(new File(path));
                }
            }
        }

        // Posted only after every path is handled, so the main thread sees the lists only once the
        // loop has stopped writing them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(compressedFiles, failedFiles);
            }
        });
    }
}
