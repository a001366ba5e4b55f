/*
 * Logs the outcome of registering an ad's impression through DevLogger: as info with the time on
 * success, or as a warning with the error on failure. Nothing else is recorded.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.NorneRaException;

/**
 * Reports whether an ad's impression was registered.
 */
public class AdReporter {

    public void reportRegistrationResult(Ad ad, long time) {
        DevLogger.i("Ad impression registered at " + time + ": " + ad.getRegistrationUrl());
    }

    public void reportRegistrationResult(Ad ad, NorneRaException error) {
        DevLogger.w("Ad impression could not be registered: " + ad.getRegistrationUrl(), error);
    }

}
