/*
 * Reads one campaign creative from JSON into a type and its unit data; isValid lets callers throw
 * out incomplete entries.
 */
package com.greedygame.android.core.campaign;

import com.greedygame.android.core.campaign.units.UnitData;

import org.json.JSONObject;

/**
 * One creative of a campaign: its "type" ("float" or "native") and the unit data read from the
 * same object.
 */
public class Asset {

    private static final String TYPE = "type";

    public enum Type { FLOAT, NATIVE }

    private Type mType;
    private UnitData mUnitData;

    public Asset(JSONObject assetJson) {
        // A null object leaves both fields null, so isValid is false.
        if (assetJson != null) {
            String type = assetJson.optString(TYPE);
            // Matched without regard to case; any other value leaves mType null and the asset
            // invalid.
            if ("float".equalsIgnoreCase(type)) {
                mType = Type.FLOAT;
            } else if ("native".equalsIgnoreCase(type)) {
                mType = Type.NATIVE;
            }
            // The unit data is read from the whole object even when the type is unknown.
            mUnitData = new UnitData(assetJson);
        }
    }

    /**
     * Valid with a known type and valid unit data.
     */
    public boolean isValid() {
        return mType != null && mUnitData != null && mUnitData.isValid();
    }

    public UnitData getUnitData() {
        return mUnitData;
    }

    public Type getType() {
        return mType;
    }
}
