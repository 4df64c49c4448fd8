package com.dratetia.support.download.listener;

import com.dratetia.support.download.DownloadException;
import com.dratetia.support.download.task.DownloadTask;

import java.io.File;

/**
 * 只关心成功、进度和失败的监听器。
 */
public abstract class DownloadListener implements DownloadListener2 {

    /**
     * The three abstract methods back onCompleted, onUpdate and onFailed; every other callback
     * does nothing here.
     */
    public abstract void onSuccess(DownloadTask task, File targetFile);

    public abstract void onProgress(DownloadTask task, long current, long total);

    public abstract void onFailure(DownloadTask task, DownloadException e);

    @Override
    public void onCompleted(DownloadTask task, File result) {
        onSuccess(task, result);
    }

    @Override
    public void onUpdate(DownloadTask task, long current, long total) {
        onProgress(task, current, total);
    }

    @Override
    public void onFailed(DownloadTask task, DownloadException e) {
        onFailure(task, e);
    }

    @Override
    public void onAdded(DownloadTask task) {
    }

    /**
     * Empty, so it never throws; a subclass may override it to throw DownloadException.
     */
    @Override
    public void onBefore(DownloadTask task) throws DownloadException {
    }

    @Override
    public void onStarted(DownloadTask task) {
    }

    @Override
    public void onAfter(DownloadTask task, File result) throws DownloadException {
    }

    @Override
    public void onCanceled(DownloadTask task) {
    }

    @Override
    public void onPaused(DownloadTask task) {
    }

    @Override
    public void onResumed(DownloadTask task) {
    }
}
