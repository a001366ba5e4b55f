/*
 * Callback base with empty defaults: InterstitialAd calls onAdReady or onAdError after a load,
 * then, around one show, onAdOpened, possibly onAdLeftApplication, and onAdClosed.
 */
package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

/**
 * Told what happens to an InterstitialAd; override the calls of interest.
 */
public class InterstitialAdListener {

    public void onAdReady(InterstitialAd ad) {
    }

    public void onAdError(InterstitialAd ad, AdError error) {
    }

    public void onAdOpened(InterstitialAd ad) {
    }

    public void onAdClosed(InterstitialAd ad) {
    }

    /**
     * The ad was clicked and opened in another app.
     */
    public void onAdLeftApplication(InterstitialAd ad) {
    }

}
