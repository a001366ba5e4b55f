/*
 * Static checks. The argument checks throw IllegalArgumentException or IllegalStateException, and
 * the environment checks return booleans read from Build.VERSION or the app's ApplicationInfo.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.private_.IdProvider;

/**
 * Argument and environment checks.
 */
public final class Validator {

    private Validator() {
    }

    /**
     * @throws IllegalArgumentException when the value is null
     */
    public static void notNull(Object value, String name) {
        if (value == null) {
            // The message names the argument: notNull(null, "context") gives "context must not be
            // null".
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The SDK runs from Ice Cream Sandwich (API 14) on.
     */
    public static boolean isValidSDKVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isAboveAndroid25() {
        // Strictly above API 25 (N_MR1), that is API 26 and later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    /**
     * Whether the app's target SDK version is above the given one.
     */
    public static boolean targetsAboveVersion(Context context, int version) {
        // A strict comparison: an app targeting 26, checked against 26, gives false.
        return context.getApplicationInfo().targetSdkVersion > version;
    }

    /**
     * Whether the provider has a client id.
     */
    public static boolean hasClientId(IdProvider provider) {
        // A null provider, a null id and an empty id all give false.
        return provider != null && !isNullOrEmpty(provider.getClientId());
    }

    /**
     * Checks that the libraries the SDK runs with are on the class path: the Android support
     * library (its notifications).
     *
     * @throws IllegalStateException when one is missing
     */
    public static void libraryDependencies() {
        try {
            // Looked up by name, so this check compiles and runs whether or not the class is
            // present.
            Class.forName("android.support.v4.app.NotificationCompat");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("NorneRa needs the Android support library (support-compat)", e);
        }
    }
}
