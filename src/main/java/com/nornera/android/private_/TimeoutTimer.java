/*
 * Wraps a main-thread Handler so one scheduled task can be cancelled or superseded, and tracks
 * whether it ran out or was cancelled; reset clears those flags for reuse.
 */
package com.nornera.android.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task once when a timeout runs out, on the main thread. A timeout of zero or less never
 * runs out.
 */
public class TimeoutTimer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Identifies the current schedule; a new schedule replaces it without removing the old posted
     * runnable.
     */
    private Runnable pending;
    private boolean timedOut;
    private boolean cancelled;

    public synchronized void schedule(final Runnable task, long timeout, TimeUnit unit) {
        // Returns before touching pending, so an earlier schedule stays in force.
        if (timeout <= 0) {
            return;
        }
        pending = new Runnable() {
            @Override public void run() {
                synchronized (TimeoutTimer.this) {
                    // Example: schedule A for 5 s, then B for 10 s; at 5 s A's runnable sees that
                    // pending is B and does nothing, and B runs at 10 s.
                    if (pending != this) return;
                    pending = null;
                    timedOut = true;
                }
                // Runs outside the lock, so other threads are not blocked while the task executes.
                task.run();
            }
        };
        handler.postDelayed(pending, unit.toMillis(timeout));
    }

    /**
     * Drops the pending run; the timer is no longer active.
     */
    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        cancelled = true;
    }

    /**
     * Clears the timed-out and cancelled states.
     */
    public synchronized void reset() {
        // Leaves pending alone, so a still-scheduled run can fire after a reset.
        timedOut = false;
        cancelled = false;
    }

    /**
     * Neither run out nor cancelled.
     */
    public synchronized boolean isActive() {
        return !timedOut && !cancelled;
    }

    public synchronized boolean isTimedOut() {
        return timedOut;
    }

    public synchronized boolean isScheduled() {
        return pending != null;
    }
}
