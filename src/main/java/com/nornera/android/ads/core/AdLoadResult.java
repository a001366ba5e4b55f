/*
 * Immutable wrapper returned by AdResponseParser and passed to loader onSuccess; callers treat a
 * null ad as no fill.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.NotificationAd;

import org.json.JSONObject;

/**
 * The ad that a server response holds, null when the server had none.
 */
public class AdLoadResult {

    private final NotificationAd ad;

    /**
     * @param response the response the ad was read from, when the parser has it; only the ad is
     *                 kept
     */
    public AdLoadResult(NotificationAd ad, JSONObject response) {
        this.ad = ad;
    }

    public NotificationAd getAd() {
        return ad;
    }

}
