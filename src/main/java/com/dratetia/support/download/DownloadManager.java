/*
 * Runs as a process-wide singleton that validates download requests and hands them to a
 * TaskScheduler, whose dispatcher carries events to registered listeners. start, pause and cancel
 * each check the task's URL and save path. They then either forward to the scheduler or, while the
 * TaskRepository reports not ready, park the command in a queue. A background worker waits for the
 * repository, then replays the parked commands in arrival order through the same public methods.
 * restore loads completed, paused and waiting tasks from the repository into the scheduler.
 */
package com.dratetia.support.download;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.dratetia.support.download.constants.DownloadEvent;
import com.dratetia.support.download.constants.TaskCommand;
import com.dratetia.support.download.constants.TaskState;
import com.dratetia.support.download.filename.FileNameGenerator;
import com.dratetia.support.download.repository.TaskRepository;
import com.dratetia.support.download.task.DownloadTask;
import com.dratetia.support.download.listener.DownloadListener2;
import com.dratetia.support.common.util.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Download manager, responsible for dispatching task state transition.
 * The task state transition is driven by user operating downloading progress or downloader runnable calling back downloading status.
 */
public class DownloadManager {

    private DownloadConfig config;

    private TaskScheduler scheduler;

    private DownloadDispatcher dispatcher;

    private TaskRepository repository;

    /**
     * Holds commands issued before the repository is ready. It is FIFO, so replay keeps the order
     * they arrived in, minus duplicates that enqueueCommand drops.
     */
    private BlockingQueue<Pair<DownloadTask, TaskCommand>> commandQueue = new LinkedBlockingQueue<Pair<DownloadTask, TaskCommand>>();

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed manager.
     */
    private static volatile DownloadManager instance;

    private DownloadManager() {
        config = new DownloadConfig();
        // The default save directory is the Downloads folder under external storage, kept as a
        // path string; download and cancelByUrl build tasks with it.
        config.savePath = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getPath();
        config.nameGenerator = new FileNameGenerator();
        scheduler = new TaskScheduler(config);
        // The dispatcher is taken from the scheduler rather than created here, so the manager and
        // the scheduler send events through the same instance.
        dispatcher = scheduler.getDispatcher();
        repository = new TaskRepository();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * start downloading the task
     *
     * @param task download task
     */
    public void start(final DownloadTask task) {
        checkInitialized();

        // task must not be null, since isValid reads its URL and save path. An invalid task is
        // sent UNREGISTER_SINGLE through the dispatcher and never reaches the scheduler.
        if (!isValid(task)) {
            Logger.warn("url and savePath must not be null or empty");
            dispatcher.dispatch(DownloadEvent.UNREGISTER_SINGLE,
                    task
                               );
            return;
        }

        // While the repository is not ready, the START is parked. The worker later calls start
        // again, which then passes this check and enqueues the task.
        if (!repository.isReady()) {
            enqueueCommand(task, TaskCommand.START);
            return;
        }

        scheduler.enqueue(task);
    }

    /**
     * Download the URL into the configured save path.
     */
    public void download(String url, DownloadListener2 downloadingListener) {
        DownloadTask task = new DownloadTask(url, config.savePath);
        // If the listener is null, nothing is registered and the task is never started.
        if (!registerListener(task, downloadingListener)) {
            Logger.error("downloadingListener is null");
            return;
        }
        start(task);
    }

    /**
     * Pause the task.
     *
     * @param task the task to pause
     */
    public void pause(final DownloadTask task) {
        checkInitialized();

        if (!isValid(task)) {
            Logger.warn("url and savePath must not be null or empty");
            return;
        }

        if (!repository.isReady()) {
            enqueueCommand(task, TaskCommand.PAUSE);
            return;
        }

        scheduler.pause(task);
    }

    /**
     * cancel the task.
     *
     * @param task the task to cancel
     */
    public void cancel(final DownloadTask task) {
        checkInitialized();

        if (!isValid(task)) {
            Logger.warn("url and savePath must not be null or empty");
            return;
        }

        if (!repository.isReady()) {
            enqueueCommand(task, TaskCommand.CANCEL);
            return;
        }

        scheduler.cancel(task);
    }

    /**
     * cancel the task with the given URL in the configured save path.
     *
     * @param url download URL
     */
    public void cancelByUrl(String url) {
        // A fresh task is built from the URL and the default save path. The scheduler finds the
        // stored task only if DownloadTask equality and hashing match this new instance to it.
        cancel(new DownloadTask(url,
                config.getSavePath()
                               )
              );
    }

    /**
     * query the task state.
     *
     * @param task the task to query
     * @return the task state
     */
    public TaskState queryState(final DownloadTask task) {
        checkInitialized();

        if (!isValid(task)) {
            Logger.error("url and savePath must not be null or empty");
            return TaskState.UNKNOWN;
        }

        // Unlike start, pause and cancel, a query is not parked while the repository is loading;
        // the scheduler answers from its current collections.
        return scheduler.resolveState(task);
    }

    /**
     * 注册任务的事件监听器。
     *
     * @param task              要注册监听器的任务。
     * @param downloadingListener 监听器。
     * @return 是否注册成功。
     */
    public boolean registerListener(DownloadTask task, DownloadListener2 downloadingListener) {
        if (!isValid(task)) {
            Logger.error("url and savePath must not be null or empty");
            return false;
        }

        if (downloadingListener == null) {
            Logger.error("downloadingListener is null");
            return false;
        }

        // Registration is not deferred when the repository is not ready; the dispatcher receives
        // it at once.
        dispatcher.dispatch(DownloadEvent.REGISTER_SINGLE,
                task,
                downloadingListener
                           );
        return true;
    }

    private void checkInitialized() {
        if (config == null) {
            throw new IllegalStateException("DownloadManager must be initialized with configuration "
                    +
                    "before using it");
        }
    }

    private boolean isValid(DownloadTask task) {
        // TextUtils.isEmpty treats null and zero-length strings alike, so a missing value in
        // either field fails the check.
        return (!TextUtils.isEmpty(task.getUrl()) && !TextUtils.isEmpty(task.getSavePath()));
    }

    private synchronized void enqueueCommand(DownloadTask task, TaskCommand command) {
        Iterator<Pair<DownloadTask, TaskCommand>> iterator = commandQueue.iterator();
        boolean sameCommand = false;
        // Duplicates are found by reference. The same task object with the same command is queued
        // once, but an equal task built anew, as cancelByUrl does, is queued again.
        while (iterator.hasNext()) {
            Pair<DownloadTask, TaskCommand> pair = iterator.next();
            if (pair.first == task && pair.second == command) {
                sameCommand = true;
                break;
            }
        }
        if (!sameCommand) {
            commandQueue.offer(new Pair<DownloadTask, TaskCommand>(task, command));
        }

        Runnable worker = new Runnable() {
            @Override
            public void run() {
                int count = 0;
                // Polls the repository once a second, at most ten times. Example: ready after
                // three sleeps leaves count at 3 and replay begins; not ready after ten sleeps
                // leaves count at 10 and the worker throws.
                while (count < 10 && !repository.isReady()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                    count++;
                }
                // Wrapping the DownloadException in a RuntimeException lets it escape run and end
                // the worker thread. The parked commands stay queued until a later enqueueCommand
                // starts a new worker.
                if (count >= 10) {
                    // 抛运行时异常，防止吞异常
                    throw new RuntimeException(new DownloadException("等待数据源初始化超時",
                            13
                                                                    )
                    );
                }

                // Replay goes through the public methods, which now see the repository ready and
                // reach the scheduler; a CHECK runs queryState and discards its result. A command
                // parked while this loop runs can be drained by it too.
                while (!commandQueue.isEmpty()) {
                    Pair<DownloadTask, TaskCommand> pair = commandQueue.poll();
                    switch (pair.second){
                        case START:
                            start(pair.first);
                            break;
                        case PAUSE:
                            pause(pair.first);
                            break;
                        case CANCEL:
                            cancel(pair.first);
                            break;
                        case CHECK:
                            queryState(pair.first);
                            break;
                    }
                }
            }
        };
        // One worker at a time; a new one starts when the last has finished or timed out.
        if (workerThread == null || !workerThread.isAlive()) {
            // enqueueCommand is synchronized, so this alive-check and the assignment to
            // workerThread happen under the manager's lock.
            workerThread = new Thread(worker);
            workerThread.start();
        }
    }

    private Thread workerThread = null;

    /**
     * 恢复等待中的任务
     *
     * @param list 下载任务列表。
     */
    private void restoreWaiting(List<DownloadTask> list) {
        if (list == null) {
            return;
        }
        scheduler.enqueueAll(list);
    }

    /**
     * 恢复已暂停的任务
     *
     * @param list 下载任务列表。
     */
    private void restorePaused(List<DownloadTask> list) {
        if (list == null) {
            return;
        }
        scheduler.addPaused(list);
    }

    /**
     * 恢复已完成的任务
     *
     * @param list 下载任务列表。
     */
    private void restoreCompleted(List<DownloadTask> list) {
        if (list == null) {
            return;
        }
        scheduler.addCompleted(list);
    }

    /**
     * 从数据源恢复全部任务。
     */
    public void restore() {
        // The completed and paused lists only fill the scheduler's bookkeeping, while waiting
        // tasks go onto the queue the scheduler thread runs, so they start downloading. A null
        // list from the repository is skipped.
        restoreCompleted(repository.getCompletedTasks());
        restorePaused(repository.getPausedTasks());
        restoreWaiting(repository.getWaitingTasks());
    }

}
