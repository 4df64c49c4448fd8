/*
 * Runs one task through the stages BEFORE, START, the download itself, AFTER and COMPLETE,
 * dispatching each stage as an event, with download progress sent as UPDATE events. The scheduler
 * thread calls run, while pause and cancel come from other threads and stop the sequence at its
 * next flag check. A DownloadException from the downloader ends the run with a FAIL event.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.constants.DownloadEvent;
import com.dratetia.support.download.downloader.Downloader;
import com.dratetia.support.download.task.DownloadTask;

import java.io.File;

/**
 * 分发任务异步执行的执行者。
 */
final class DownloadRunnable implements Runnable {

    /**
     * 需要执行的任务。
     */
    private DownloadTask task;

    /**
     * 配置对象。
     */
    private DownloadConfig config;

    /**
     * 分发器，用于回调监听器。
     */
    private DownloadDispatcher dispatcher;

    /**
     * 下载器。
     */
    private Downloader downloader;

    /**
     * Set from other threads through pause() and cancel(); run() checks them between stages so it
     * stops at the next check. The last two checks and their events hold the lock that pause()
     * and cancel() hold, so a stopped task gets no AFTER or COMPLETE.
     */
    private volatile boolean paused;

    private volatile boolean canceled;

    private Downloader.Callback callback;

    DownloadRunnable(DownloadTask task, DownloadConfig config, DownloadDispatcher dispatcher) {
        this.task = task;
        this.config = config;
        this.dispatcher = dispatcher;
        this.downloader = new Downloader();
        // Progress reported by the downloader is forwarded as UPDATE with current and total, on
        // whatever thread the downloader calls it from.
        this.callback = (current, total) -> dispatcher.dispatch(DownloadEvent.UPDATE, task, current, total);
    }

    @Override
    public void run() {
        // A task paused or cancelled before the scheduler reached it returns without any event.
        if (canceled || paused) {
            return;
        }
        notifyBefore();
        if (canceled || paused) {
            return;
        }
        notifyStarted();
        if (canceled || paused) {
            return;
        }
        try {
            downloader.download(task, config, callback);
        } catch (DownloadException ex) {
            notifyFailed(ex);
            return;
        }
        synchronized (this) {
            if (canceled || paused) {
                return;
            }
            notifyAfter();
        }
        synchronized (this) {
            if (canceled || paused) {
                return;
            }
            notifyCompleted();
        }
    }

    /**
     * Because cancel holds this object's lock, it runs either before a locked check in run, which
     * then returns early, or after that check's event has been dispatched. The CANCEL event is
     * sent here, not from run.
     */
    public synchronized void cancel() {
        canceled = true;
        downloader.cancel();
        notifyCancelled();
    }

    public synchronized void pause() {
        paused = true;
        downloader.pause();
        notifyPaused();
    }

    /**
     * 通知分发暂停。
     */
    private void notifyPaused() {
        dispatcher.dispatch(DownloadEvent.PAUSE,
                task
                           );
    }

    /**
     * 通知分发取消。
     */
    private void notifyCancelled() {
        dispatcher.dispatch(DownloadEvent.CANCEL,
                task
                           );
    }

    /**
     * 通知分发失败。
     */
    private void notifyFailed(DownloadException ex) {
        dispatcher.dispatch(DownloadEvent.FAIL,
                task,
                ex
                           );
    }

    /**
     * 通知分发完成。
     */
    private void notifyCompleted() {
        // The file is savePath joined with the name generated for the URL. This is the same path
        // TaskScheduler.resolveState checks when it calls an unknown task COMPLETED.
        dispatcher.dispatch(DownloadEvent.COMPLETE,
                task,
                new File(task.getSavePath(),
                        config.getNameGenerator().generate(task.getUrl())
                        )
                           );
    }

    /**
     * 通知分发开始。
     */
    private void notifyStarted() {
        dispatcher.dispatch(DownloadEvent.START,
                task
                           );
    }

    /**
     * 通知分发预处理。
     */
    private void notifyBefore() {
        dispatcher.dispatch(DownloadEvent.BEFORE,
                task
                           );
    }

    /**
     * 通知分发后处理。
     */
    private void notifyAfter() {
        dispatcher.dispatch(DownloadEvent.AFTER,
                task,
                new File(task.getSavePath(),
                        config.getNameGenerator().generate(task.getUrl())
                )
                           );
    }

}
