/*
 * Pairs a handler with a runnable so that repeated scheduling keeps at most one run pending.
 */
package com.nornera.android.core.util;

import android.os.Handler;

/**
 * A task run once on a handler after a delay; scheduling it again moves it.
 */
public class DelayedTask {

    private final Handler handler;
    private final Runnable task;

    public DelayedTask(Handler handler, Runnable task) {
        this.handler = handler;
        this.task = task;
    }

    /**
     * Drops a pending run and runs the task after the delay.
     */
    public void schedule(long delayMillis) {
        // removeCallbacks drops every queued post of this runnable on the handler. For example,
        // schedule(1000) followed by schedule(500) 200 ms later runs the task once, 700 ms after
        // the first call.
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }
}
