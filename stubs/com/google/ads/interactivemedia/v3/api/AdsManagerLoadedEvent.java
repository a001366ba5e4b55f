// Stand-in for the Google IMA SDK's "ads manager loaded" event: it hands the AdsManager over.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager mAdsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        mAdsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return mAdsManager;
    }
}
