/*
 * The one location query the ads code makes: it asks InLoco whether tracking is enabled, using the
 * process-wide context from AppContextHolder, so callers need no context of their own.
 */
package com.nornera.android.ads.util;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.location.InLoco;

/**
 * The location side of the SDK, as far as the ads use it.
 */
public final class LocationSettings {

    private LocationSettings() {
    }

    /**
     * Location is enabled when the app has location tracking on.
     */
    public static boolean isLocationEnabled() {
        return InLoco.isLocationTrackingEnabled(AppContextHolder.getContext());
    }

}
