/*
 * Passes ad view events from the Nornera SDK to a Unity-facing AdViewListenerInterface. The AdView
 * argument is passed through unchanged, but the AdError is turned into its string form.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;

public class BannerListener extends AdViewListener {
    private final AdViewListenerInterface unity;

    public BannerListener(AdViewListenerInterface unity) {
        this.unity = unity;
    }

    @Override
    public void onAdError(AdView adView, AdError adError) {
        // Converting the error with toString gives Unity text rather than an SDK object.
        unity.onAdError(adView, adError.toString());
    }

    @Override
    public void onAdLeftApplication(AdView adView) {
        unity.onAdLeftApplication(adView);
    }

    @Override
    public void onAdViewReady(AdView adView) {
        unity.onAdViewReady(adView);
    }
}
