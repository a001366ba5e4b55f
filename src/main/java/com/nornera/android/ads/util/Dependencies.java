/*
 * Detects at runtime whether optional libraries are on the app's class path, without linking to
 * them at compile time.
 */
package com.nornera.android.ads.util;

import android.content.Context;

/**
 * Libraries the app may or may not include.
 */
public final class Dependencies {

    private Dependencies() {
    }

    /**
     * Whether Google Play services location (com.google.android.gms:play-services-location) is
     * there.
     */
    public static boolean isGoogleLocationCoreIncluded(Context context) {
        try {
            // Passing false skips static initialization, so the check only looks the class up; the
            // app's class loader finds classes packaged with the app.
            Class.forName("com.google.android.gms.location.LocationServices", false, context.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
