/*
 * Keeps four collections (waiting queue, running map, completed list and paused list) and moves
 * tasks between them in transition, keyed on the state resolveState derives. enqueue, pause and
 * cancel are thin entries into transition; a request the switch does not allow becomes a FAIL
 * event instead of an exception. A daemon thread started in the constructor takes tasks off the
 * waiting queue and runs each to the end before taking the next, so downloads run one at a time.
 * Running tasks are removed only in the SILENT branches, which send no events.
 */
package com.dratetia.support.download;

import com.dratetia.support.download.constants.DownloadEvent;
import com.dratetia.support.download.constants.TaskState;
import com.dratetia.support.download.task.DownloadTask;
import com.dratetia.support.common.util.Logger;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务调度器。
 * 负责管理等待、执行、暂停和完成的任务队列以及任务状态转移。
 */
public class TaskScheduler{

    private volatile BlockingQueue<DownloadTask> waitingQueue;

    private volatile Map<DownloadTask, DownloadRunnable> runningTasks;

    private volatile List<DownloadTask> completedTasks;

    private volatile List<DownloadTask> pausedTasks;

    /**
     * Raised when runWaiting starts a task and lowered only in the SILENT branches of transition.
     */
    private AtomicInteger activeCount;

    private DownloadConfig config;

    private DownloadDispatcher dispatcher;

    TaskScheduler(DownloadConfig config) {
        this.config = config;
        this.dispatcher = new DownloadDispatcher(this);
        this.waitingQueue = new LinkedBlockingQueue<>();
        this.runningTasks = new ConcurrentHashMap<>();
        this.completedTasks = new CopyOnWriteArrayList<>();
        this.pausedTasks = new CopyOnWriteArrayList<>();
        this.activeCount = new AtomicInteger();
        // The constructor starts the worker, so every TaskScheduler owns one daemon thread, which
        // does not keep the process alive.
        Thread worker = new Thread(this::runWaiting, "download-scheduler");
        worker.setDaemon(true);
        worker.start();
    }

    DownloadDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * 逐个执行等待中的任务：取出一个任务，记为活动并执行，结束后再取下一个。
     */
    private void runWaiting() {
        while (true) {
            DownloadTask task;
            try {
                // take blocks until a task arrives; an interrupt ends the loop and the thread.
                task = waitingQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            DownloadRunnable runnable = new DownloadRunnable(task, config, dispatcher);
            // Registering the runnable before run lets transition find it through runningTasks.get
            // for pause and cancel. It also lets resolveState report RUNNING for a task whose own
            // state is UNKNOWN.
            runningTasks.put(task, runnable);
            activeCount.getAndIncrement();
            // run executes on this thread, so the next task is not taken until the current one
            // returns, whether it finished, was paused or cancelled, or failed.
            runnable.run();
        }
    }

    /**
     * 添加一个任务到调度器
     */
    void enqueue(DownloadTask task) {
        transition(TaskState.WAITING, task);
    }

    /**
     * 取消一个任务
     */
    void cancel(DownloadTask task) {
        transition(TaskState.CANCELED, task);
    }

    /**
     * 暂停一个任务
     */
    void pause(DownloadTask task) {
        transition(TaskState.PAUSED, task);
    }

    /**
     * 任务状态转移
     */
    void transition(TaskState state, DownloadTask task) {
        try {
            // origin decides the branch; an origin not named in the switch leaves every collection
            // unchanged and sends no event.
            TaskState origin = resolveState(task);
            switch (origin){
                case UNKNOWN:
                    if (state == TaskState.WAITING) {
                        // ADD is dispatched before the offer makes the task visible to the
                        // scheduler thread.
                        dispatcher.dispatch(DownloadEvent.ADD, task);
                        waitingQueue.offer(task);
                    } else {
                        throw new DownloadException("unsupported task control: UNKNOWN" + "->" + state,
                                                1);
                    }
                    break;
                case WAITING:
                    if (state == TaskState.CANCELED) {
                        dispatcher.dispatch(DownloadEvent.CANCEL, task);
                        waitingQueue.remove(task);
                    } else if (state == TaskState.PAUSED) {
                        dispatcher.dispatch(DownloadEvent.PAUSE, task);
                        pausedTasks.add(task);
                        waitingQueue.remove(task);
                    } else {
                        throw new DownloadException("unsupported task control: WAITING" + "->" + state,
                                                1);
                    }
                    break;
                case BEFORE:
                    if (state == TaskState.RUNNING) {
                        // 正常流转，无需处理
                    } else if (state == TaskState.CANCELED) {
                        // Stopping a running task goes through its DownloadRunnable, which sets
                        // its flag and sends CANCEL or PAUSE itself; the task stays in
                        // runningTasks here.
                        runningTasks.get(task).cancel();
                    } else if (state == TaskState.PAUSED) {
                        runningTasks.get(task).pause();
                    } else if (state == TaskState.WAITING) {
                        // A second enqueue of a running task is logged and dropped, not reported
                        // as FAIL.
                        Logger.warn("the task is running, ignore the new task!" + task.getUrl());
                    } else {
                        throw new DownloadException("unsupported task control: BEFORE" + "->" + state,
                                                1);
                    }
                    break;
                case RUNNING:
                    if (state == TaskState.AFTER) {
                        // 正常流转，无需处理
                    } else if (state == TaskState.CANCELED) {
                        runningTasks.get(task).cancel();
                    } else if (state == TaskState.PAUSED) {
                        runningTasks.get(task).pause();
                    } else if (state == TaskState.WAITING) {
                        Logger.warn("the task is running, ignore the new task!" + task.getUrl());
                    } else {
                        throw new DownloadException("unsupported task control: RUNNING" + "->" + state,
                                                1);
                    }
                    break;
                case AFTER:
                    if (state == TaskState.COMPLETED) {
                        // 正常流转，无需处理
                    } else if (state == TaskState.CANCELED) {
                        runningTasks.get(task).cancel();
                    } else if (state == TaskState.PAUSED) {
                        runningTasks.get(task).pause();
                    } else if (state == TaskState.WAITING) {
                        Logger.warn("the task is running, ignore the new task!" + task.getUrl());
                    } else {
                        throw new DownloadException("unsupported task control: AFTER" + "->" + state,
                                                1);
                    }
                    break;
                case PAUSED:
                    if (state == TaskState.WAITING) {
                        // Resuming dispatches RESUME rather than ADD and puts the task at the back
                        // of the waiting queue.
                        dispatcher.dispatch(DownloadEvent.RESUME, task);
                        waitingQueue.offer(task);
                        pausedTasks.remove(task);
                    } else if (state == TaskState.CANCELED) {
                        dispatcher.dispatch(DownloadEvent.CANCEL, task);
                        pausedTasks.remove(task);
                    } else {
                        throw new DownloadException("unsupported task control: PAUSED" + "->" + state,
                                                1);
                    }
                    break;
                case COMPLETED:
                    if (state == TaskState.WAITING) {
                        dispatcher.dispatch(DownloadEvent.ADD, task);
                        waitingQueue.offer(task);
                        completedTasks.remove(task);
                    } else if (state == TaskState.CANCELED) {
                        dispatcher.dispatch(DownloadEvent.CANCEL, task);
                        completedTasks.remove(task);
                    } else {
                        throw new DownloadException("unsupported task control: COMPLETED" + "->" + state,
                                                1);
                    }
                    break;
                case SILENT:
                    // SILENT origins update bookkeeping without dispatching. The task leaves
                    // runningTasks and activeCount drops by one, and COMPLETED or PAUSED also
                    // files it in the matching list.
                    if (state == TaskState.COMPLETED) {
                        completedTasks.add(task);
                        runningTasks.remove(task);
                        activeCount.getAndDecrement();
                    } else if (state == TaskState.CANCELED) {
                        runningTasks.remove(task);
                        activeCount.getAndDecrement();
                    } else if (state == TaskState.PAUSED) {
                        pausedTasks.add(task);
                        runningTasks.remove(task);
                        activeCount.getAndDecrement();
                    } else if (state == TaskState.FAILED) {
                        runningTasks.remove(task);
                        activeCount.getAndDecrement();
                    } else {
                        throw new DownloadException("unsupported task control: SILENT" + "->" + state,
                                                1);
                    }
                    break;
            }
        } catch (DownloadException e) {
            // Each unsupported transition is reported with code 1 through a FAIL event on the same
            // task, so callers of enqueue, pause and cancel never receive the DownloadException.
            dispatcher.dispatch(DownloadEvent.FAIL, task, e);
        }
    }

    /**
     * 解析任务当前状态：优先使用任务自身状态，其次查找各队列，最后检查目标文件是否已存在。
     */
    TaskState resolveState(DownloadTask task) {
        // A task carrying its own state wins, so the collections below are consulted only while
        // the task's state is UNKNOWN.
        if (task.getState() != TaskState.UNKNOWN) {
            return task.getState();
        }
        if (waitingQueue.contains(task)) {
            return TaskState.WAITING;
        }
        if (runningTasks.containsKey(task)) {
            return TaskState.RUNNING;
        }
        if (completedTasks.contains(task)) {
            return TaskState.COMPLETED;
        }
        if (pausedTasks.contains(task)) {
            return TaskState.PAUSED;
        }
        // Example: an UNKNOWN task in no collection whose file already exists resolves to
        // COMPLETED. enqueue then takes the COMPLETED→WAITING branch, dispatching ADD and queueing
        // the task again, while cancel just dispatches CANCEL. A directory at that path does not
        // count, because isFile must hold.
        File file = new File(task.getSavePath(),
                config.getNameGenerator().generate(task.getUrl())
                            );
        if (file.exists() && file.isFile()) {
            return TaskState.COMPLETED;
        }
        return TaskState.UNKNOWN;
    }

    /**
     * 重新添加等待中的任务
     */
    void enqueueAll(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            // Restored tasks get an explicit state, so resolveState returns it directly instead of
            // searching the collections.
            task.setState(TaskState.WAITING);
            waitingQueue.offer(task);
        }
    }

    /**
     * 添加已完成的任务
     */
    void addCompleted(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            task.setState(TaskState.COMPLETED);
            completedTasks.add(task);
        }
    }

    /**
     * 添加已暂停的任务
     */
    void addPaused(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            task.setState(TaskState.PAUSED);
            pausedTasks.add(task);
        }
    }
}
