/*
 * Sends SDK usage events through the shared AdsDataLoader; start is the only event it reports.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsDataLoader;

/**
 * Tells the ads server about the app's use of the SDK.
 */
public class AnalyticsManager {

    private final AdsDataLoader dataLoader;

    AnalyticsManager(AdsDataLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /**
     * Reports that the SDK started.
     */
    public void start() {
        // Only the event name is given; the other four arguments are null.
        dataLoader.reportEvent("start", null, null, null, null);
    }

}
