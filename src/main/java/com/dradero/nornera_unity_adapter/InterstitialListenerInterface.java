/*
 * Interstitial events for Unity covering readiness, errors, opening, closing and leaving the app.
 * Each one carries the InterstitialAd it is about, so one proxy can serve several ads.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.interstitial.InterstitialAd;

/**
 * The Unity side of an interstitial's callbacks (implemented in C# as an AndroidJavaProxy); the
 * error comes as its text.
 */
public interface InterstitialListenerInterface {

    void onAdReady(InterstitialAd ad);

    void onAdError(InterstitialAd ad, String error);

    void onAdOpened(InterstitialAd ad);

    void onAdClosed(InterstitialAd ad);

    void onAdLeftApplication(InterstitialAd ad);

}
