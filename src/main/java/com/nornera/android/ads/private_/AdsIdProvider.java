/*
 * IdProvider whose client id is fixed at construction to the ads key passed in. The one-argument
 * constructor passes null, so that instance's getClientId returns null.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.private_.IdProvider;

/**
 * The client id of the app is its ads key; there is none before the key is known.
 */
public class AdsIdProvider implements IdProvider {

    private final String clientId;

    public AdsIdProvider(Context context) {
        this(context, null);
    }

    public AdsIdProvider(Context context, String adsKey) {
        clientId = adsKey;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

}
