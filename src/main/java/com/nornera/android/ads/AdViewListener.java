/*
 * Every method is an empty default, so a subclass overrides only what it needs and the other calls
 * do nothing.
 */
package com.nornera.android.ads;

/**
 * Told what happens to an AdView's ad; override the calls of interest.
 */
public class AdViewListener {

    public void onAdViewReady(AdView adView) {
    }

    public void onAdError(AdView adView, AdError adError) {
    }

    /**
     * The ad was clicked and opened in another app.
     */
    public void onAdLeftApplication(AdView adView) {
    }

}
