/*
 * Holds one process-wide flag behind a static setter.
 */
package com.nornera.android.core.util;

/**
 * The SDK's debug switch, set by the develop builds.
 */
public final class DebugSettings {

    /**
     * Volatile, so a change made on one thread is seen on other threads without locking.
     */
    private static volatile boolean debugEnabled;

    private DebugSettings() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
