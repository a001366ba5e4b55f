package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.NotificationAd;

import org.json.JSONObject;

/**
 * The ad that a server response holds, null when the server had none.
 */
public class AdLoadResult {

    private final NotificationAd ad;
    private final JSONObject response;

    public AdLoadResult(NotificationAd ad, JSONObject response) {
        this.ad = ad;
        this.response = response;
    }

    public NotificationAd getAd() {
        return ad;
    }

}
