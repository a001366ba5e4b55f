/*
 * Static entry point of the SDK. init starts the SDK's helper singletons with the application
 * context, connects the stored listeners to CampaignManager and sets up the unit managers. It then
 * gives CampaignManager a campaign built from either a saved staged response or the server's init
 * answer. After that, forcedExit reports the session end, and Float and Native look up unit paths
 * or show and remove units through the managers. The context is kept in a static field, so init
 * has to run before forcedExit.
 */
package com.greedygame.android.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.Campaign;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.TrackerManager;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.helper.DeviceHelper;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.EventIntentService;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.helper.SharedPrefHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.BaseRequest;
import com.greedygame.android.external.volley.VolleyError;

import java.nio.charset.Charset;

/**
 * The SDK's front: init gets the game's campaign and hands it to CampaignManager, which downloads
 * its units; the nested classes hand out float and native units.
 */
public class GreedyGameAgent {

    private static final String TAG = "GGAgent";
    private static final String STAGE_INIT = "stage_init";
    /**
     * The application context is kept, so the static field does not hold on to the activity.
     */
    private static Context mContext;
    /**
     * The listeners are only stored here; init hands the values set at that moment to
     * CampaignManager, so they must be set before init.
     */
    private static CampaignStateListener mStateListener;
    private static CampaignProgressListener mProgressListener;

    private GreedyGameAgent() {
    }

    public static void setCampaignStateListener(CampaignStateListener listener) {
        mStateListener = listener;
    }

    public static void setCampaignProgressListener(CampaignProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Initialises the SDK and fetches the campaign: the staged init answer of the debug tool when
     * there is one, else the server's answer to API base + "/init". A failed request makes the
     * campaign not available.
     */
    public static void init(Activity activity) {
        mContext = activity.getApplicationContext();
        SDKHelper sdkHelper = SDKHelper.getInstance();
        // SDKHelper has to be set up first, because the game id, API base and SDK version read
        // below come from it.
        sdkHelper.initialize(mContext);
        VolleyMan.getInstance().initialize(mContext);
        DeviceHelper.getInstance().initialize(mContext);
        Logger.checkDebug(sdkHelper.getGameId());
        DisplayHelper.saveMetrics(activity);

        CampaignManager campaignManager = CampaignManager.getInstance();
        campaignManager.setContext(mContext);
        // A listener that was never set is passed on as null.
        campaignManager.addStateChangeListener(mStateListener);
        campaignManager.addProgressListener(mProgressListener);
        FloatUnitManager.getInstance().initialize();
        UiiManager.getInstance().initialize(mContext);
        BeaconManager.getInstance().initialize();
        TrackerManager.getInstance().initialize();
        LifecycleHelper.getInstance().setActivityName(activity.getClass().getSimpleName());

        // An empty default means a missing preference counts as no staged response.
        String staged = SharedPrefHelper.with(mContext).getPrefs(STAGE_INIT, "");
        if (!TextUtils.isEmpty(staged)) {
            Logger.d(TAG, "Using the staged init response");
            // The staged response is used instead of the network, so no init request is sent.
            campaignManager.setCampaign(new Campaign(staged));
            return;
        }
        // appendQueryParameter encodes each value, so an unusual game id or version cannot break
        // the URL.
        String url = Uri.parse(sdkHelper.getApiBase() + RequestConstants.INIT).buildUpon()
                .appendQueryParameter("game_id", sdkHelper.getGameId())
                .appendQueryParameter("engine", SDKHelper.gameEngine)
                .appendQueryParameter("sdkv", sdkHelper.getSDKVersion())
                .build().toString();
        BaseRequest initRequest = new BaseRequest("GET", url) {
            @Override
            public void deliver(Object result) {
                // The result is treated as raw response bytes and decoded as UTF-8 into the
                // campaign JSON text.
                CampaignManager.getInstance().setCampaign(new Campaign(new String((byte[]) result, Charset.forName("UTF-8"))));
            }

            @Override
            public void deliverError(VolleyError error) {
                Logger.e(TAG, "[ERROR] Init failed: " + error.getMessage());
                // An empty campaign is set anyway, so CampaignManager always gets an answer even
                // when the request fails.
                CampaignManager.getInstance().setCampaign(new Campaign(""));
            }
        };
        // The header is added before the request is queued, so it goes out with the request.
        initRequest.getHeaders().put("advid", DeviceHelper.getInstance().getAdvId());
        VolleyMan.getInstance().addToRequestQueue(initRequest);
    }

    /**
     * Sends the game stop of a forced exit through EventIntentService.
     */
    public static void forcedExit() {
        CampaignManager campaignManager = CampaignManager.getInstance();
        // mContext comes from init; calling this before init leaves the Intent without a context.
        Intent intent = new Intent(mContext, EventIntentService.class);
        intent.setAction(EventIntentService.ACTION);
        intent.putExtra(EventIntentService.CAMPAIGN_ID, campaignManager.getActiveCampaignId());
        intent.putExtra("activity", campaignManager.getActivityName());
        intent.putExtra("advid", DeviceHelper.getInstance().getAdvId());
        // The session id travels under the extra "random".
        intent.putExtra("random", campaignManager.getSessionId());
        mContext.startService(intent);
    }

    /**
     * Float units: path lookup and, through the managers, showing, removing and opening a unit's
     * engagement window.
     */
    public static class Float {

        public static String getPath(String unitId) {
            // The lookup is the same as Native.getPath; the two classes only group the API by unit
            // kind.
            return CampaignManager.getInstance().getPath(unitId);
        }

        public static void show(Activity activity, String unitId) {
            FloatUnitManager.getInstance().show(activity, unitId);
        }

        public static void remove(String unitId) {
            FloatUnitManager.getInstance().remove(unitId);
        }

        public static void removeAll() {
            FloatUnitManager.getInstance().removeAll();
        }

        public static void showUII(String unitId) {
            UiiManager.getInstance().show(unitId);
        }
    }

    /**
     * Native units are only looked up by path, and the game draws them itself.
     */
    public static class Native {

        public static String getPath(String unitId) {
            return CampaignManager.getInstance().getPath(unitId);
        }
    }
}
