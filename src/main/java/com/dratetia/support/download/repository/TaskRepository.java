package com.dratetia.support.download.repository;

import com.dratetia.support.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务数据源：已完成、已暂停和等待中的任务，供管理器恢复。任务只存于内存，创建即就绪。
 */
public class TaskRepository {

    private final List<DownloadTask> completedTasks = new ArrayList<>();

    private final List<DownloadTask> pausedTasks = new ArrayList<>();

    private final List<DownloadTask> waitingTasks = new ArrayList<>();

    /**
     * Always true, as tasks live only in memory and nothing is loaded first.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Returns the live list, not a copy: callers' changes change the repository.
     */
    public List<DownloadTask> getCompletedTasks() {
        return completedTasks;
    }

    public List<DownloadTask> getPausedTasks() {
        return pausedTasks;
    }

    public List<DownloadTask> getWaitingTasks() {
        return waitingTasks;
    }
}
