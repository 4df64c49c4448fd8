package com.dratetia.support.common.util;

import android.util.Log;

/**
 * Description: 日志工具，debug 级别的输出只在 "Dratetia" 标签打开 DEBUG 时写出
 */
public class Logger {

    private static final String TAG = "Dratetia";

    public static boolean isDebugEnabled() {
        // Checked on every call, so enabling it with setprop log.tag.Dratetia DEBUG takes effect
        // without a restart.
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String message) {
        if (isDebugEnabled()) {
            // Verbose output is gated on DEBUG as well, not on VERBOSE.
            Log.v(TAG, message);
        }
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        // info, warn and error are always written, whatever the tag's level.
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }
}
