/*
 * Immutable value that carries an ad unit id into a configuration load; ConfigurationManager
 * passes null to ask for the app-wide configuration.
 */
package com.nornera.android.ads.private_;

/**
 * What a configuration is loaded for: one ad unit, or the whole app when the id is null.
 */
public class AdRequestParams {

    private final String adUnitId;

    public AdRequestParams(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

}
