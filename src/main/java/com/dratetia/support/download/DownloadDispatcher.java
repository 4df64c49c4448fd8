/*
 * Receives download lifecycle events through dispatch and records each task's state on the task.
 * For terminal or paused events, it first asks the scheduler to move a still-active task, then
 * forwards the event to listeners. A task with its own single listeners is reported only to those,
 * and other tasks go to the global listeners; throttled progress is the exception, since global
 * listeners get it for every buffered task. Most callbacks are posted to the main-thread handler,
 * while the before and after hooks run on the caller's thread and turn a thrown DownloadException
 * into a failure. Progress is buffered per task and flushed by time, by completion or by pause,
 * and completion, cancel and failure drop a task's buffered progress and single listeners.
 */
package com.dratetia.support.download;

import android.os.Handler;
import android.os.Looper;

import com.dratetia.support.download.constants.DownloadEvent;
import com.dratetia.support.download.constants.TaskState;
import com.dratetia.support.download.task.DownloadTask;
import com.dratetia.support.download.listener.DownloadListener2;
import com.dratetia.support.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DownloadDispatcher, 下载任务信息分发与状态监听器
 * <p>
 * DownloadDispatcher只备通知其它组件该下载任务的下载状态，并不负责执行下载任务
 * </p>
 */
public class DownloadDispatcher {

    /**
     * Used to read a task's current state and to move an active task into COMPLETED, CANCELED,
     * FAILED or PAUSED.
     */
    private TaskScheduler scheduler;
    /**
     * Bound to the main looper, so every posted listener callback runs on the main thread in
     * posting order, whatever thread called dispatch.
     */
    private Handler handler;

    /**
     * Listeners for tasks that have no single listener; copy-on-write, so iterating here tolerates
     * registration from other threads. Duplicates are kept, so a listener added twice is called
     * twice.
     */
    private List<DownloadListener2> globalListeners;
    /**
     * Per-task listeners, looked up by the task's equals and hashCode; a present key maps to a
     * list with at least one entry, because a list is only created together with its first
     * listener.
     */
    private Map<DownloadTask, List<DownloadListener2>> singleListeners;
    /**
     * Latest unsent progress per task as {current, total}; a newer update for the same task
     * replaces the older one.
     */
    private Map<DownloadTask, long[]> pendingProgress;
    private long lastUpdateTime;
    /**
     * Time of the last throttled flush; starting at zero makes the first update after construction
     * flush at once.
     */
    private long lastNotifyTime;

    DownloadDispatcher(TaskScheduler scheduler) {
        this.scheduler = scheduler;
        this.handler = new Handler(Looper.getMainLooper());
        this.globalListeners = new CopyOnWriteArrayList<>();
        this.singleListeners = new ConcurrentHashMap<>();
        this.pendingProgress = new ConcurrentHashMap<>();
    }

    /**
     * Routes an event to its handler after checking the argument count and types. A call whose
     * arguments don't match is dropped without any error, such as UPDATE given an Integer instead
     * of a Long.
     */
    public void dispatch(DownloadEvent event, Object... objs) {
        switch (event) {
            case ADD:
                if (objs.length == 1 && objs[0] instanceof DownloadTask) {
                    this.notifyAdded(((DownloadTask) objs[0]));
                }
                break;
            case BEFORE:
                if (objs.length == 1 && objs[0] instanceof DownloadTask) {
                    this.notifyBefore(((DownloadTask) objs[0]));
                }
                break;
            case START:
                if (objs.length == 1 && objs[0] instanceof DownloadTask) {
                    this.notifyStarted(((DownloadTask) objs[0]));
                }
                break;
            case AFTER:
                if (objs.length == 2 && objs[0] instanceof DownloadTask && objs[1] instanceof File) {
                    this.notifyAfter((DownloadTask) objs[0], (File) objs[1]);
                }
                break;
            case COMPLETE:
                if (objs.length == 2 && objs[0] instanceof DownloadTask && objs[1] instanceof File) {
                    this.notifyCompleted((DownloadTask) objs[0], (File) objs[1]);
                }
                break;
            case CANCEL:
                if (objs.length == 1 && objs[0] instanceof DownloadTask) {
                    this.notifyCanceled(((DownloadTask) objs[0]));
                }
                break;
            case FAIL:
                if (objs.length == 2 && objs[0] instanceof DownloadTask && objs[1] instanceof DownloadException) {
                    this.notifyFailed(((DownloadTask) objs[0]), (DownloadException) objs[1]);
                }
                break;
            case PAUSE:
                if (objs.length == 1 && objs[0] instanceof DownloadTask) {
                    this.notifyPaused(((DownloadTask) objs[0]));
                }
                break;
            case RESUME:
                if (objs.length == 1 && objs[0] instanceof DownloadTask) {
                    this.notifyResumed(((DownloadTask) objs[0]));
                }
                break;
            case UPDATE:
                // Boxed Long values are required: passing int arguments boxes them to Integer, and
                // the event is ignored.
                if (objs.length == 3 && objs[0] instanceof DownloadTask && objs[1] instanceof Long && objs[2] instanceof Long) {
                    this.notifyUpdate(((DownloadTask) objs[0]), (long) objs[1], (long) objs[2]);
                }
                break;
            case UPDATE_NOW:
                if (objs.length == 3 && objs[0] instanceof DownloadTask && objs[1] instanceof Long && objs[2] instanceof Long) {
                    this.notifyUpdateNow(((DownloadTask) objs[0]), (long) objs[1], (long) objs[2]);
                }
                break;
            case REGISTER_GLOBAL:
                if (objs.length == 1 && objs[0] instanceof DownloadListener2) {
                    this.addGlobalListener(((DownloadListener2) objs[0]));
                }
                break;
            case UNREGISTER_GLOBAL:
                if (objs.length == 1 && objs[0] instanceof DownloadListener2) {
                    this.removeGlobalListener(((DownloadListener2) objs[0]));
                }
                break;
            case REGISTER_SINGLE:
                if (objs.length == 2 && objs[0] instanceof DownloadTask && objs[1] instanceof DownloadListener2) {
                    this.addSingleListener(((DownloadTask) objs[0]), ((DownloadListener2) objs[1]));
                }
                break;
            // Takes only the task, because removal drops all of that task's listeners together.
            case UNREGISTER_SINGLE:
                if (objs.length == 1 && objs[0] instanceof DownloadTask) {
                    this.removeSingleListener((DownloadTask) objs[0]);
                }
                break;
            case DATA_SOURCE_INITIALIZED:
                // Takes no arguments; it only asks the manager to restore its tasks.
                DownloadManager.getInstance().restore();
                break;
            default:
                break;
        }
    }

    private void notifyAdded(final DownloadTask task) {
        task.setState(TaskState.WAITING);
        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdded(task);
                    }
                });
            }
        }

        // Global listeners are the fallback: they hear this event only when the task has no single
        // listener.
        if (!this.singleListeners.containsKey(task) && !this.globalListeners.isEmpty()) {
            for (final DownloadListener2 globalListener : this.globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onAdded(task);
                    }
                });
            }
        }

        Logger.debug("onAdded -- url: " + task.getUrl());
    }

    /**
     * Runs the first single listener's onBefore synchronously on the calling thread, so the caller
     * waits for it. With no single listener nothing is called, and global listeners never get this
     * hook.
     */
    private void notifyBefore(final DownloadTask task) {
        task.setState(TaskState.BEFORE);
        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            /* 只识别第一个监听器 */
            DownloadListener2 listener = this.singleListeners.get(task).get(0);
            try {
                listener.onBefore(task);
            } catch (DownloadException e) {
                // A DownloadException from the hook becomes a full failure: the scheduler is told
                // to move the task to FAILED, listeners get onFailed, and the task's listeners and
                // progress are dropped.
                this.notifyFailed(task, e);
            }
        }
    }

    private void notifyStarted(final DownloadTask task) {
        task.setState(TaskState.RUNNING);
        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted(task);
                    }
                });
            }
        }

        if (!this.singleListeners.containsKey(task) && !this.globalListeners.isEmpty()) {
            for (final DownloadListener2 globalListener : this.globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onStarted(task);
                    }
                });
            }
        }

        Logger.debug("onStarted -- url: " + task.getUrl());
    }

    /**
     * The same synchronous, first-listener-only hook as notifyBefore, handed the downloaded file.
     */
    private void notifyAfter(final DownloadTask task, final File result) {
        task.setState(TaskState.AFTER);
        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            /* 只识别第一个监听器监听器 */
            DownloadListener2 listener = this.singleListeners.get(task).get(0);
            try {
                listener.onAfter(task, result);
            } catch (DownloadException e) {
                this.notifyFailed(task, e);
            }
        }
    }

    private void notifyCompleted(final DownloadTask task, final File result) {
        // Whether a transition is needed is decided from the scheduler's view of the state, not
        // from the task's own field.
        TaskState state = scheduler.resolveState(task);
        // An active task is silenced first so the scheduler can move it to its final state
        if (state == TaskState.BEFORE || state == TaskState.RUNNING || state == TaskState.AFTER) {
            task.setState(TaskState.SILENT);
            scheduler.transition(TaskState.COMPLETED, task);
        }
        task.setState(TaskState.COMPLETED);

        // Buffered progress is flushed as finished: a buffered {300, 1000} is sent as 1000 of
        // 1000. Because it is posted before onCompleted, main-thread listeners see full progress
        // first.
        if (pendingProgress.containsKey(task)) {
            long[] progress = pendingProgress.get(task);
            notifyUpdateNow(task, progress[1], progress[1]);
        }

        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCompleted(task, result);
                    }
                });
            }
        }

        if (!this.singleListeners.containsKey(task) && !this.globalListeners.isEmpty()) {
            for (final DownloadListener2 globalListener : this.globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onCompleted(task, result);
                    }
                });
            }
        }

        Logger.debug("onCompleted -- url " + task.getUrl());
        // Removal comes after posting, and each posted runnable already holds its listener, so
        // these callbacks still run. A later event for this task goes to global listeners unless
        // new single listeners are registered.
        removeProgress(task);
        removeSingleListener(task);
    }

    /**
     * Follows the same order as completion but sends no final progress; any buffered progress is
     * simply discarded.
     */
    private void notifyCanceled(final DownloadTask task) {
        TaskState state = scheduler.resolveState(task);
        if (state == TaskState.BEFORE || state == TaskState.RUNNING || state == TaskState.AFTER) {
            task.setState(TaskState.SILENT);
            scheduler.transition(TaskState.CANCELED, task);
        }
        task.setState(TaskState.CANCELED);

        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCanceled(task);
                    }
                });
            }
        }

        if (!this.singleListeners.containsKey(task) && !this.globalListeners.isEmpty()) {
            for (final DownloadListener2 globalListener : this.globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onCanceled(task);
                    }
                });
            }
        }

        Logger.debug("onCanceled -- url: " + task.getUrl());
        removeProgress(task);
        removeSingleListener(task);
    }

    /**
     * Also reached from the before and after hooks; the exception's message goes to the error log.
     */
    private void notifyFailed(final DownloadTask task, final DownloadException exception) {
        TaskState state = scheduler.resolveState(task);
        if (state == TaskState.BEFORE || state == TaskState.RUNNING || state == TaskState.AFTER) {
            task.setState(TaskState.SILENT);
            scheduler.transition(TaskState.FAILED, task);
        }
        task.setState(TaskState.FAILED);

        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(task, exception);
                    }
                });
            }
        }

        if (!this.singleListeners.containsKey(task) && !this.globalListeners.isEmpty()) {
            for (final DownloadListener2 globalListener : this.globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onFailed(task, exception);
                    }
                });
            }
        }

        Logger.error("onFailed -- url: " + task.getUrl() + " cause: " + exception.getMessage());
        removeProgress(task);
        removeSingleListener(task);
    }

    /**
     * Unlike completion, cancel and failure, pausing keeps the task's single listeners registered,
     * so they still hear a later resume.
     */
    private void notifyPaused(final DownloadTask task) {
        TaskState state = scheduler.resolveState(task);
        if (state == TaskState.BEFORE || state == TaskState.RUNNING || state == TaskState.AFTER) {
            task.setState(TaskState.SILENT);
            scheduler.transition(TaskState.PAUSED, task);
        }
        task.setState(TaskState.PAUSED);

        if (pendingProgress.containsKey(task)) {
            long[] progress = pendingProgress.get(task);
            // Pause reports the real buffered values, so a buffered {300, 1000} is sent as 300 of
            // 1000 and listeners show where the task stopped; they are not sent again.
            notifyUpdateNow(task, progress[0], progress[1]);
            removeProgress(task);
        }

        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaused(task);
                    }
                });
            }
        }

        // When the task has single listeners, the log line is skipped.
        if (!this.singleListeners.containsKey(task)) {
            if (!this.globalListeners.isEmpty()) {
                for (final DownloadListener2 globalListener : this.globalListeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            globalListener.onPaused(task);
                        }
                    });
                }
            }
            Logger.debug("onPaused -- url: " + task.getUrl());
            // Repeats the clearing done above for a task without single listeners; with no
            // buffered entry it changes nothing.
            removeProgress(task);
        }
    }

    /**
     * A resumed task goes back to WAITING, the same state a newly added task gets.
     */
    private void notifyResumed(final DownloadTask task) {
        task.setState(TaskState.WAITING);
        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResumed(task);
                    }
                });
            }
        }

        if (!this.singleListeners.containsKey(task) && !this.globalListeners.isEmpty()) {
            for (final DownloadListener2 globalListener : this.globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onResumed(task);
                    }
                });
            }
        }
        Logger.debug("onResumed -- url: " + task.getUrl());
    }

    /**
     * Buffers the update, then flushes every buffered task only if more than 1500 ms have passed
     * since the last flush. Example: after a flush at 0, an update at 500 ms is only buffered, and
     * one at 1600 ms replaces it and is delivered. A value held in the window is sent only by a
     * later update, a pause or a completion.
     */
    private void notifyUpdate(DownloadTask task, long current, long total) {
        this.lastUpdateTime = System.currentTimeMillis();
        this.pendingProgress.put(task, new long[]{current, total});
        long now = this.lastUpdateTime;
        // Progress is collected and delivered to listeners at most once every 1500 ms
        if (now - this.lastNotifyTime > 1500) {
            this.lastNotifyTime = now;
            if (!pendingProgress.isEmpty()) {
                if (!this.singleListeners.isEmpty() && !pendingProgress.isEmpty()) {
                    // Each single listener receives the buffered progress of its own task.
                    for (Map.Entry<DownloadTask, List<DownloadListener2>> single : this.singleListeners.entrySet()) {
                        for (final DownloadListener2 listener : single.getValue()) {
                            for (Map.Entry<DownloadTask, long[]> progress : pendingProgress.entrySet()) {
                                if (!progress.getKey().equals(single.getKey())) {
                                    continue;
                                }
                                final DownloadTask progressTask = progress.getKey();
                                final long[] values = progress.getValue();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onUpdate(progressTask, values[0], values[1]);
                                    }
                                });
                                Logger.debug("onUpdate -- url: " + progress.getKey().getUrl());
                            }
                        }
                    }
                }

                // Global listeners get every buffered task, including tasks that also have single
                // listeners, so progress is the one event both kinds can receive for the same
                // task.
                if (!this.globalListeners.isEmpty() && !pendingProgress.isEmpty()) {
                    for (final DownloadListener2 globalListener : this.globalListeners) {
                        for (Map.Entry<DownloadTask, long[]> progress : pendingProgress.entrySet()) {
                            final DownloadTask progressTask = progress.getKey();
                            final long[] values = progress.getValue();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    globalListener.onUpdate(progressTask, values[0], values[1]);
                                }
                            });
                            Logger.debug("onUpdate -- url: " + progress.getKey().getUrl());
                        }
                    }
                }

                // Clearing after a flush means each buffered value is delivered once; tasks that
                // stop reporting leave nothing behind.
                this.pendingProgress.clear();
            }
        }
    }

    /**
     * Sends progress at once without touching the buffer or the throttle clock; completion and
     * pause use it.
     */
    private void notifyUpdateNow(final DownloadTask task, final long current, final long total) {
        if (!this.singleListeners.isEmpty() && this.singleListeners.containsKey(task)) {
            for (final DownloadListener2 listener : this.singleListeners.get(task)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdate(task, current, total);
                    }
                });
            }
        }
        if (!this.singleListeners.containsKey(task) && !this.globalListeners.isEmpty()) {
            for (final DownloadListener2 globalListener : this.globalListeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        globalListener.onUpdate(task, current, total);
                    }
                });
            }
        }
        Logger.debug("onUpdateNow -- url: " + task.getUrl());
    }

    private void addGlobalListener(DownloadListener2 listener) {
        this.globalListeners.add(listener);
        Logger.debug("global listener registered!");
    }

    private void removeGlobalListener(DownloadListener2 listener) {
        // CopyOnWriteArrayList.remove drops only the first occurrence, so a listener added twice
        // must be removed twice.
        if (this.globalListeners.contains(listener)) {
            this.globalListeners.remove(listener);
            Logger.debug("global listener unregistered!");
        } else {
            Logger.warn("global listener unregistered failed!");
        }
    }

    /**
     * Appends to an existing list, so the same listener registered twice for one task gets each
     * callback twice.
     */
    private void addSingleListener(DownloadTask task, DownloadListener2 listener) {
        if (this.singleListeners.containsKey(task)) {
            this.singleListeners.get(task).add(listener);
        } else {
            final List<DownloadListener2> listeners = new ArrayList<>();
            listeners.add(listener);
            this.singleListeners.put(task, listeners);
        }
        Logger.debug("single listener registered! -- url: " + task.getUrl());
    }

    /**
     * Drops every single listener of the task at once; there is no way here to remove just one of
     * them.
     */
    private void removeSingleListener(DownloadTask task) {
        if (this.singleListeners.containsKey(task)) {
            this.singleListeners.remove(task);
            Logger.debug("single listener unregistered! -- url: " + task.getUrl());
        } else {
            Logger.warn("single listener unregistered failed! -- url: " + task.getUrl());
        }
    }

    /**
     * Removing an absent task changes nothing, so this can be called after progress was already
     * flushed or removed.
     */
    private void removeProgress(DownloadTask task) {
        if (pendingProgress.containsKey(task)) {
            pendingProgress.remove(task);
        }
    }

}
