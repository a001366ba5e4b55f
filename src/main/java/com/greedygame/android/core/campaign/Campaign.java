/*
 * Builds a campaign from a JSON string: its id, session id (the "random" key), priority, beacon
 * array, lifecycle flag, valid assets and non-empty impression strings. All parsing happens once,
 * in the constructor. The getters and counters then only read the stored values and lists. If the
 * string is not valid JSON the constructor returns early, leaving empty lists, an empty beacon
 * array, a null id and a lifecycle flag of true.
 */
package com.greedygame.android.core.campaign;

import android.text.TextUtils;

import com.greedygame.android.core.campaign.beacons.Beacon;
import com.greedygame.android.core.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java model class for generating campaign objects.
 * Given a JSON response, we parse the core information from the object with
 * all the <code>impressions</code>, <code>assets</code>
 * and campaign <code>id</code>.
 */
public class Campaign {
    private static final String TAG = "CampObj";

    private static final String ASSETS = "assets";
    private static final String IMPRESSIONS = "impressions";
    private static final String EPOCH_SEPARATOR = "-";
    private static final String CAMPAIGN_ID = "campaign_id";
    public static final String RANDOM = "random";
    private static final String PRIORITY = "priority";
    public static final String LIFECYCLE_FLAG = "lifecycle";

    private boolean lifecycleFlag = true;
    private String mId;
    private String mSessionId;
    private String mPriority;
    private JSONArray mBeaconArray;
    private ArrayList<Asset> mAssetsList;
    private List<String> mImpressionList;

    public Campaign(String response) {
        mAssetsList = new ArrayList<>();
        mBeaconArray = new JSONArray();
        mImpressionList = new ArrayList<>();

        JSONObject responseObj;
        try {
            responseObj = new JSONObject(response);
        } catch (JSONException e) {
            Logger.d(TAG, "[ERROR] Parsing with response json failed. Campaign object cannot be populated");
            return;
        }

        mId = responseObj.optString(CAMPAIGN_ID);

        mSessionId = responseObj.optString(RANDOM);

        // optJSONArray returns null when the key is missing, so the empty default array is then
        // replaced by null.
        mBeaconArray = responseObj.optJSONArray(Beacon.BEACONS);

        mPriority = responseObj.optString(PRIORITY);
        // A missing or non-boolean "lifecycle" value leaves the flag at true.
        try {
            lifecycleFlag = responseObj.getBoolean(LIFECYCLE_FLAG);
        } catch (JSONException e) {
            lifecycleFlag = true;
        }

        JSONArray assetsArray = responseObj.optJSONArray(ASSETS);
        if (assetsArray != null) {
            for (int i = 0; i < assetsArray.length(); i++) {
                JSONObject assetJson = assetsArray.optJSONObject(i);
                Asset asset = new Asset(assetJson);
                // Assets that fail isValid are skipped, so the list holds only valid entries.
                if (asset.isValid()) {
                    mAssetsList.add(asset);
                }
            }
        }

        JSONArray impressionArray = responseObj.optJSONArray(IMPRESSIONS);
        if (impressionArray != null) {
            for (int i = 0; i < impressionArray.length(); i++) {
                String impression = impressionArray.optString(i);
                // Empty or missing entries are dropped; optString yields an empty string for them.
                if (!TextUtils.isEmpty(impression)) {
                    mImpressionList.add(impression);
                }
            }
        }
    }

    /**
     * Scans every asset and compares unit ids without regard to case. When ids repeat, the last
     * match wins; when nothing matches, the result is null.
     */
    Asset getAssetFor(String adUnitId) {
        Asset matchingAsset = null;
        for (int i = 0; i < mAssetsList.size(); i++) {
            if (mAssetsList.get(i).getUnitData().getId().equalsIgnoreCase(adUnitId)) {
                matchingAsset = mAssetsList.get(i);
            }
        }
        return matchingAsset;
    }

    public ArrayList<Asset> getAssetsList() {
        return mAssetsList;
    }

    /**
     * Cuts the id at its last "-". For example, "abc-12-1500" gives "abc-12", and an id without
     * "-" is returned unchanged.
     */
    String getBaseId() {
        String commonId = mId;
        if (mId.contains(EPOCH_SEPARATOR)) {
            int commonStart = mId.lastIndexOf(EPOCH_SEPARATOR);
            commonId = mId.substring(0, commonStart);
        }
        return commonId;
    }

    public JSONArray getBeaconArray() {
        return mBeaconArray;
    }

    /**
     * Counts every FLOAT asset, whereas hasFloat stops at the first one.
     */
    public int getFloatCount() {
        int count = 0;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                count++;
            }
        }
        return count;
    }

    public String getId() {
        return mId;
    }

    public List<String> getImpressionList() {
        return mImpressionList;
    }


    public boolean getLifecycleFlag() {
        return lifecycleFlag;
    }

    /**
     * Counts every NATIVE asset, whereas hasNative stops at the first one.
     */
    public int getNativeCount() {
        int count = 0;
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                count++;
            }
        }
        return count;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public boolean hasFloat() {
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.FLOAT) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNative() {
        for (Asset asset : mAssetsList) {
            if (asset.getType() == Asset.Type.NATIVE) {
                return true;
            }
        }
        return false;
    }

}
