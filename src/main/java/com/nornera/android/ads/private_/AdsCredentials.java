/*
 * Process-wide holder of the client id: initialize reads it through CoreProvider, and
 * hasCredentials reports whether it is non-empty. Both lock the class, so a check never sees a
 * half-finished initialize.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.CoreProvider;
import com.nornera.android.core.util.Validator;

/**
 * The credentials the app uses the ads services with: its client id, from the ads key.
 */
public final class AdsCredentials {

    private static String clientId;

    private AdsCredentials() {
    }

    public static synchronized void initialize(Context context) {
        clientId = CoreProvider.getClientId(context);
    }

    public static synchronized boolean hasCredentials(Context context) {
        // Before initialize has run, the id is null, so this returns false.
        return !Validator.isNullOrEmpty(clientId);
    }

}
