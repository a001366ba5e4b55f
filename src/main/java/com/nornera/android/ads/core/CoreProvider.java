/*
 * Holds one process-wide IdProvider: getInstance lazily creates one without an ads key, and init
 * replaces whatever is there with one built from the key.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.ads.private_.AdsIdProvider;
import com.nornera.android.core.private_.IdProvider;

public class CoreProvider {

    private static volatile IdProvider instance;

    /**
     * Double-checked locking on the volatile field creates at most one lazy instance, even when
     * first calls come concurrently.
     */
    public static IdProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (CoreProvider.class) {
                if (instance == null) {
                    instance = new AdsIdProvider(context);
                }
            }
        }
        return instance;
    }

    public static void init(Context context, String adsKey) {
        synchronized (CoreProvider.class) {
            instance = new AdsIdProvider(context, adsKey);
        }
    }

    @Nullable
    public static String getClientId(Context context) {
        String clientId = getInstance(context).getClientId();
        return clientId == null ? "" : clientId;
    }

}
