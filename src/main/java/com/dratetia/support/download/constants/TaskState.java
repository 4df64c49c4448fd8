package com.dratetia.support.download.constants;

/**
 * 任务状态。
 */
public enum TaskState {
    /**
     * A new DownloadTask is UNKNOWN until setState is called.
     */
    UNKNOWN,
    WAITING,
    BEFORE,
    RUNNING,
    AFTER,
    PAUSED,
    CANCELED,
    COMPLETED,
    FAILED,
    SILENT
}
