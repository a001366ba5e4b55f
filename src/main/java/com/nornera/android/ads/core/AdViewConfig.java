/*
 * Holds an ad view refresh rate as a versioned model at version 1, built either empty or from a
 * JSON object whose "refresh_rate" key is mapped onto the public field. onUpgrade and onDowngrade
 * both do nothing, so a version change leaves the data as it is.
 */
package com.nornera.android.ads.core;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.private_.InvalidMappingException;
import com.nornera.android.core.private_.JsonMapping;

import org.json.JSONObject;

public class AdViewConfig extends VersionedModel {

    private static final int VERSION = 1;

    @JsonMapping.Field(key = "refresh_rate", required = true)
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public long refreshRate;

    public AdViewConfig() {
        super(VERSION);
    }

    public AdViewConfig(JSONObject jsonObject) throws InvalidMappingException {
        super(VERSION, jsonObject);
    }

    public long getRefreshRate() {
        return refreshRate;
    }

    @Override
    protected void onUpgrade(int version, String json) {
        // Do Nothing
    }

    @Override
    protected void onDowngrade(int version, String json) {
        // Do Nothing
    }

    @Override
    public String getUniqueName() {
        // Returns a fixed string, the same for every instance.
        return "adViewConfigFileUniqueName0pFECo4CqmIKrEBFmDUQ";
    }

}
