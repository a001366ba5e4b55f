/*
 * Assembles the AdActivity extras for a clicked notification ad. It starts from the ad's display
 * request bundle and then adds the click's URL, so one Bundle carries both what the ad screen
 * needs and where the click leads.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickInfo;
import com.nornera.android.ads.notification.NotificationAdFragment;

/**
 * Builds the AdActivity extras that open a clicked ad: the link of its click info, where an app
 * can open it, else the ad's HTML screen.
 */
public class AdDestinationBuilder {

    private final NotificationAd ad;
    private final AdClickInfo clickInfo;

    private AdDestinationBuilder(NotificationAd ad, AdClickInfo clickInfo) {
        this.ad = ad;
        this.clickInfo = clickInfo;
    }

    public static AdDestinationBuilder create(NotificationAd ad, AdClickInfo clickInfo) {
        return new AdDestinationBuilder(ad, clickInfo);
    }

    public Bundle build() {
        Bundle extras = NotificationAdFragment.createDisplayRequest(ad).build();
        extras.putString(AdActivity.urlExtraKey, clickInfo.getUrl());
        return extras;
    }

}
