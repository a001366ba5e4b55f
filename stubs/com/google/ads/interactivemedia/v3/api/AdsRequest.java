// Stand-in for the Google IMA SDK's ads request: the ad tag URL and the display container.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {

    private String mAdTagUrl;
    private AdDisplayContainer mAdDisplayContainer;

    AdsRequest() {
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        mAdDisplayContainer = adDisplayContainer;
    }

    /**
     * Package-private, whereas IMA's AdsRequest exposes these getters publicly.
     */
    String getAdTagUrl() {
        return mAdTagUrl;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }
}
