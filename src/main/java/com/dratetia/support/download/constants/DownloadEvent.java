package com.dratetia.support.download.constants;

/**
 * 分发器处理的事件。
 */
public enum DownloadEvent {
    /**
     * ordinal() follows this order, so inserting a constant shifts every later one.
     */
    ADD,
    BEFORE,
    START,
    AFTER,
    COMPLETE,
    CANCEL,
    FAIL,
    PAUSE,
    RESUME,
    UPDATE,
    UPDATE_NOW,
    REGISTER_GLOBAL,
    UNREGISTER_GLOBAL,
    REGISTER_SINGLE,
    UNREGISTER_SINGLE,
    DATA_SOURCE_INITIALIZED
}
