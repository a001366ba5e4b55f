/*
 * A synchronized flag with a timestamp acts as a lease that expires after the window.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

/**
 * Lets one request through at a time: tryAcquire fails while a request holds it. A hold ends on
 * release, or by itself once it is older than the window, for requests that never release.
 */
public class RequestThrottle {

    private final long windowMillis;
    private boolean held;
    private long acquiredAt;

    public RequestThrottle(long windowMillis) {
        this.windowMillis = windowMillis;
    }

    public synchronized boolean tryAcquire() {
        // elapsedRealtime does not jump with changes to the wall clock. With a 30000 ms window:
        // the throttle is held at 0, a try at 10 s fails, and a try at 31 s succeeds and restarts
        // the hold.
        long now = SystemClock.elapsedRealtime();
        if (held && now - acquiredAt < windowMillis) {
            return false;
        }
        held = true;
        acquiredAt = now;
        return true;
    }

    public synchronized void release() {
        held = false;
    }

}
