/*
 * Collects an event's form params and headers, and on submit fills the rest from the current SDK,
 * campaign and device state. It then sets the URL from the API base, encodes the body and queues
 * itself; the server's answer is only logged.
 */
package com.greedygame.android.core.network.requests;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.DeviceHelper;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.external.volley.VolleyError;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event, posted as a form to API base + "/event". Params and headers not given are
 * filled from the SDK's state: game, active campaign, unit, session and device.
 */
public class EventRequest extends BaseRequest {

    private static final String TAG = "EvntReq";
    private final RequestConstants.EventType mEventType;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private String mUnitId;

    public EventRequest(RequestConstants.EventType eventType) {
        // The URL stays null until submit, because the API base is read at send time.
        super("POST", null);
        mEventType = eventType;
    }

    public void setUnitID(String unitId) {
        mUnitId = unitId;
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addHeaders(String key, String value) {
        mHeaders.put(key, value);
    }

    public void submit() {
        SDKHelper sdkHelper = SDKHelper.getInstance();
        CampaignManager campaignManager = CampaignManager.getInstance();
        // event and game_id always overwrite caller values, while the putDefault keys keep any
        // non-null value the caller set first.
        mParams.put("event", mEventType.toString());
        mParams.put("game_id", sdkHelper.getGameId());
        putDefault(mParams, "campaign_id", campaignManager.getActiveCampaignId());
        putDefault(mParams, "unit_id", mUnitId);
        putDefault(mHeaders, "random", campaignManager.getSessionId());
        putDefault(mHeaders, "advid", DeviceHelper.getInstance().getAdvId());
        // engine and sdkv always overwrite caller headers too.
        mHeaders.put("engine", SDKHelper.gameEngine);
        mHeaders.put("sdkv", sdkHelper.getSDKVersion());
        mUrl = sdkHelper.getApiBase() + RequestConstants.EVENT;
        // E.g. with no caller params, event=ggstart and game_id=42 give the body
        // "event=ggstart&game_id=42" when the campaign and unit ids are null, since encode leaves
        // null entries out.
        mBody = encode(mParams).getBytes(Charset.forName("UTF-8"));
        VolleyMan.getInstance().addToRequestQueue(this);
    }

    private static void putDefault(Map<String, String> map, String key, String value) {
        // A key present with a null value counts as missing and is filled.
        if (map.get(key) == null) {
            map.put(key, value);
        }
    }

    @Override
    public void deliver(Object result) {
        Logger.d(TAG, "Event " + mEventType + " recorded");
    }

    @Override
    public void deliverError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Event " + mEventType + " not recorded: " + error.getMessage());
    }
}
