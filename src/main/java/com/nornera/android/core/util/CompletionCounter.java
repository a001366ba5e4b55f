/*
 * A subclass sets how many tasks to wait for, and each task calls countDown. onComplete runs once,
 * when the count reaches exactly zero. Setting the count again re-arms it.
 */
package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Calls onComplete once, when the pending tasks have all counted down (at once for none).
 */
public abstract class CompletionCounter {

    private final AtomicInteger pending = new AtomicInteger();
    private final AtomicBoolean completed = new AtomicBoolean();

    protected abstract void onComplete();

    public void setPendingCount(int count) {
        completed.set(false);
        pending.set(count);
        if (count <= 0) {
            complete();
        }
    }

    public void countDown() {
        // Only the step to 0 completes. A count of 2 completes on the second call; extra calls go
        // negative and have no effect.
        if (pending.decrementAndGet() == 0) {
            complete();
        }
    }

    private void complete() {
        if (completed.compareAndSet(false, true)) {
            onComplete();
        }
    }

}
