/*
 * Static helpers for logcat: a tag scheme shared by the SDK's classes and two direct writers, one
 * at warning level and one at info level.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

/**
 * Builds the SDK's logcat tags and writes the lines that are not gated by {@link DevLogger}.
 */
public final class LogHelper {

    private LogHelper() {
    }

    /**
     * The tag of a class: "NorneRa." followed by its simple name.
     */
    public static String getTag(Class<?> type) {
        // getSimpleName drops the package, so PermissionsManager gets
        // "NorneRa.PermissionsManager", while an anonymous class gets just "NorneRa.".
        return "NorneRa." + type.getSimpleName();
    }

    /**
     * Logs a warning.
     */
    public static void log(Context context, String tag, String message) {
        Log.w(tag, message);
    }

    public static void logInfo(Context context, String tag, String message) {
        Log.i(tag, message);
    }
}
