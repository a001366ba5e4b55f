/*
 * Startup check only: it never stops initialization, it just logs a developer warning when the
 * manifest setup that notification ads rely on is incomplete.
 */
package com.nornera.android.ads;

import android.content.Context;

import com.nornera.android.ads.private_.AppConfigChecker;
import com.nornera.android.core.log.DevLogger;

/**
 * The ads step of the SDK start: checks that the app declares the ads components.
 */
public final class AdsInitializer {

    private AdsInitializer() {
    }

    public static void initialize(Context context) {
        if (!AppConfigChecker.isNotificationSetupValid(context)) {
            DevLogger.w("Declare com.nornera.android.ads.AdActivity and com.nornera.android.ads.AdReceiver in the manifest to show ads");
        }
    }

}
