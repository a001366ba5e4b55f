/*
 * Relays each of the five interstitial events it overrides to an InterstitialListenerInterface,
 * one call per event, and passes the ad through unchanged. Only the error callback changes its
 * argument, sending the AdError as a string.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

public class InterstitialListener extends InterstitialAdListener {
    /**
     * Set once in the constructor; every callback goes to this one listener.
     */
    private final InterstitialListenerInterface listener;

    public InterstitialListener(InterstitialListenerInterface listener) {
        this.listener = listener;
    }

    @Override public void onAdClosed(InterstitialAd ad)                   { listener.onAdClosed(ad);           }
    @Override public void onAdError(InterstitialAd ad, AdError error)     { listener.onAdError(ad, error.toString()); }
    @Override public void onAdLeftApplication(InterstitialAd ad)          { listener.onAdLeftApplication(ad);  }
    @Override public void onAdOpened(InterstitialAd ad)                   { listener.onAdOpened(ad);           }
    @Override public void onAdReady(InterstitialAd ad)                    { listener.onAdReady(ad);            }
}
