package com.dratetia.support.download.constants;

/**
 * 数据源就绪前暂存的任务命令。
 */
public enum TaskCommand {
    /**
     * Queued only while the data source is not ready; TaskRepository.isReady always returns true.
     */
    START,
    PAUSE,
    CANCEL,
    CHECK
}
