/*
 * Writes SDK log lines to logcat with tags prefixed "GG.", and gates debug lines on a static flag
 * that checkDebug sets from the system log level.
 */
package com.greedygame.android.core.logger;

import android.util.Log;

/**
 * The SDK's log. Debug lines are written only while DEBUG is on; info and error lines always.
 */
public class Logger {

    private static final String TAG_PREFIX = "GG.";
    /**
     * The log tag whose level turns debug on: `setprop log.tag.GreedyGame DEBUG`.
     */
    private static final String DEBUG_TAG = "GreedyGame";

    /**
     * Public and mutable, so it can also be set directly; the next checkDebug overwrites it.
     */
    public static boolean DEBUG = false;

    private Logger() {
    }

    /**
     * Turns debug logging on when the GreedyGame log tag is loggable at DEBUG level.
     */
    public static void checkDebug(String gameId) {
        // Read once per call, so a log level changed later takes effect only when checkDebug runs
        // again.
        DEBUG = Log.isLoggable(DEBUG_TAG, Log.DEBUG);
        i("Logger", "Debug log for game " + gameId + ": " + DEBUG);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(TAG_PREFIX + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG_PREFIX + tag, msg);
    }
}
