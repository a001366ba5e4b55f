/*
 * Banner events for Unity. Each one carries the AdView it is about, so one proxy can serve several
 * banners.
 */
package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdView;

/**
 * The Unity side of a banner's callbacks (implemented in C# as an AndroidJavaProxy); the error
 * comes as its text.
 */
public interface AdViewListenerInterface {

    void onAdViewReady(AdView adView);

    void onAdError(AdView adView, String error);

    void onAdLeftApplication(AdView adView);

}
