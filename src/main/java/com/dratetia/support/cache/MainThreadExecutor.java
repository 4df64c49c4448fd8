/*
 * Executor that posts each command to a Handler on the main looper, so commands run on the main
 * thread in posting order.
 */
package com.dratetia.support.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Description: 在主线程中执行代码
 */

public class MainThreadExecutor implements Executor {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
