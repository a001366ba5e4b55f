/*
 * Sends runnables either to the main looper or to one lazily started HandlerThread.
 * runInBackground, runAsync and execute all post to the same background handler in the same way.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs work on the main thread or on the SDK's background thread. The background thread runs its
 * tasks one at a time, in the order they were handed in.
 */
public final class ThreadUtils {

    private static HandlerThread backgroundThread;
    private static Handler backgroundHandler;

    private ThreadUtils() {
    }

    /**
     * Posts the task to the main thread.
     */
    public static void runOnMainThread(Runnable task) {
        // A new Handler per call, but they all post to the one main queue, so tasks keep their
        // order.
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runInBackground(Runnable task) {
        background().post(task);
    }

    public static void runAsync(Runnable task) {
        background().post(task);
    }

    public static void execute(Runnable task) {
        background().post(task);
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        // The delay counts from now, and the task still waits behind any task already running on
        // the thread.
        background().postDelayed(task, delayMillis);
    }

    /**
     * The background thread is started on first use, and again if it has ended.
     */
    private static synchronized Handler background() {
        // Synchronized, so concurrent first calls start only one thread; getLooper waits until the
        // new thread's looper is ready.
        if (backgroundThread == null || !backgroundThread.isAlive()) {
            backgroundThread = new HandlerThread("NorneRa");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        return backgroundHandler;
    }
}
