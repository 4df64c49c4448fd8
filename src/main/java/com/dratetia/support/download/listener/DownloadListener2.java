package com.dratetia.support.download.listener;

import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.task.DownloadTask;

import java.io.File;

/**
 * 下载任务各阶段的回调。onBefore 和 onAfter 在下载线程同步调用，其余回调在主线程。
 */
public interface DownloadListener2 {

    void onAdded(DownloadTask task);

    /**
     * Runs on the download thread, so it may block but must not touch views.
     */
    void onBefore(DownloadTask task) throws DownloadException;

    void onStarted(DownloadTask task);

    /**
     * Also on the download thread, with the downloaded file; may throw DownloadException.
     */
    void onAfter(DownloadTask task, File result) throws DownloadException;

    void onCompleted(DownloadTask task, File result);

    void onCanceled(DownloadTask task);

    void onFailed(DownloadTask task, DownloadException e);

    void onPaused(DownloadTask task);

    void onResumed(DownloadTask task);

    void onUpdate(DownloadTask task, long current, long total);
}
