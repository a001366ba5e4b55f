/*
 * Built by create from an ad and its action type, then read through getUrl; a null URL means the
 * caller shows the ad's own screen.
 */
package com.nornera.android.ads.core;

import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.core.util.Validator;

/**
 * Where a click on an ad leads: the ad's deep link, else its click URL, to open in the app that
 * handles it. The action type "html" always shows the ad's own screen instead.
 */
public class AdClickInfo {

    private final String url;

    private AdClickInfo(String url) {
        this.url = url;
    }

    public static AdClickInfo create(NotificationAd ad, String actionType) {
        if ("html".equals(actionType)) {
            return new AdClickInfo(null);
        }
        return new AdClickInfo(Validator.isNullOrEmpty(ad.getDeeplinkUrl()) ? ad.getClickUrl() : ad.getDeeplinkUrl());
    }

    public String getUrl() {
        return url;
    }

}
