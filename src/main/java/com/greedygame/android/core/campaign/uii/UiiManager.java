package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.uii.web.UiiWebView;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.MacroHelper;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.EventRequest;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

/**
 * {@link UiiManager} manages the UII-requests for all the frames within a Campaign. It provides methods
 * to start-off the UIIs@see {@link GGUiiActivity#
 * changeFrame(FrameConfiguration)} and {@link #show(String)}.
 */
public class UiiManager implements CampaignStateListener {
    private static final String TAG = "UiiMngr";

    /**
     * Frame lists keyed by unit id. Filled only in onAvailable, and only for assets whose frame
     * configurations are non-null. Nothing in this class removes an entry, so a unit missing from
     * a later campaign keeps its old frames.
     */
    private HashMap<String, List<FrameConfiguration>> mFrameConfigurationMap;
    private HashMap<String, String> mEntryFrameIdMap;
    /**
     * Web views keyed by the frame URL with its fragment removed, so frames that differ only by
     * fragment share one view. The key is taken from the raw URL, before macros are applied.
     */
    private HashMap<String, UiiWebView> mWebViewMap;
    private Context mContext;

    public static UiiManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private UiiManager() {
        mFrameConfigurationMap = new HashMap<>();
        mEntryFrameIdMap = new HashMap<>();
        mWebViewMap = new HashMap<>();
    }

    /**
     * Get the {@link FrameConfiguration} for a specific frame with frame id.
     * @param unitId id of the {@link Asset}
     * @param frameId id of the {@link FrameConfiguration}
     * @return {@link FrameConfiguration} with the id {@code frameId}, if not available, fallback to 0th frame.
     */
    private FrameConfiguration getEntryConfiguration(String unitId, String frameId) {
        // Precondition: the unit must have a non-empty list. A missing list or an empty one would
        // fail here, so launchUII checks both before calling.
        List<FrameConfiguration> list = mFrameConfigurationMap.get(unitId);
        FrameConfiguration config = null;
        // frameId may be null when the unit has no entry id. equals(null) is false, so a null id
        // falls through to the first frame.
        for (int i = 0; i<list.size(); i++) {
            config = list.get(i);
            if (config.getId().equals(frameId)) {
                Logger.d(TAG, "Returning Entry frame initialize frame id "+frameId);
                return config;
            }
        }
        Logger.d(TAG, "Entry frame not available in the list, returning 0th element");
        // Fallback when no id matches. For example, entry id "b" with frames [a, c] returns a.
        return list.get(0);
    }

    /**
     *
     * @param unitId unit id of the asset
     * @return {@link List} of {@link FrameConfiguration} of an {@link Asset}
     */
    private List<FrameConfiguration> getFrameConfigurationList(String unitId) {
        return  mFrameConfigurationMap.get(unitId);
    }

    /**
     * Loads the {@link UiiWebView}s before time to their respect
     * webview's. This is loaded ahead as loading the web-view on each call would create a delay.
     *
     * @param context
     * @param list List of {@link FrameConfiguration}
     */
    private void loadWebFrames(Context context, String unitId,List<FrameConfiguration> list) {
        for (FrameConfiguration configuration : list) {
            if (configuration.getType() == FrameConfiguration.FrameType.WEB) {
                String frameURL = configuration.getUrl();

                // If the url is external, ignore it.
                if (UrlHelper.isExternal(frameURL)) continue;

                // If parsing fails the key stays null. HashMap accepts a null key, so the frame is
                // still stored, under null.
                String urlWithOutFragment = null ;
                try {
                    urlWithOutFragment = UrlHelper.getUrlWithoutFragment(frameURL);
                } catch (URISyntaxException e) {
                    Logger.d(TAG, "[ERROR] Url exception "+e.getMessage());
                }

                // The first unit to load a URL creates its view. getEngagementWebview later
                // rebinds that view to whichever unit asks for it.
                if (!mWebViewMap.containsKey(urlWithOutFragment)) {
                    Logger.d(TAG, "New WebFrame created for url " + urlWithOutFragment);
                    UiiWebView webView = new UiiWebView(context, unitId);
                    webView.loadUrl(MacroHelper.applyMacros(frameURL));
                    webView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    mWebViewMap.put(urlWithOutFragment, webView);
                }
            }
        }
    }

    /**
     * Recording of the float ad events
     *
     * @param eventType  {@link RequestConstants.EventType}
     * @param unitId ID of the {@link Asset}
     */
    private void reportFloatAdEvents(RequestConstants.EventType eventType, String unitId) {
        Logger.d(TAG, "Recording event: "+eventType+" for unitId = "+unitId);
        EventRequest usageRequest = new EventRequest(eventType);
        usageRequest.setUnitID(unitId);
        usageRequest.addParams("activity",
                CampaignManager.getInstance().getActivityName());
        usageRequest.submit();
    }

    /**
     * Returns the {@link UiiWebView} object for the given {@link FrameConfiguration}, if it was
     * already created for its url.
     *
     * @param configuration {@link FrameConfiguration} for the requested UII
     * @return {@link UiiWebView} for the requested {@link FrameConfiguration}
     */
    public synchronized UiiWebView getEngagementWebview(String unitId, FrameConfiguration configuration) {

        // Must use the same fragment-stripped key as loadWebFrames or preloaded views are never
        // found. Returns null for external URLs and for frames that were never preloaded.
        // Remove the url segments
        String urlWithOutFragment = null ;
        try {
            urlWithOutFragment = UrlHelper.getUrlWithoutFragment(configuration.getUrl());
        } catch (URISyntaxException e) {
            Logger.d(TAG, "[ERROR] Uri exception "+e.getMessage());
        }

        UiiWebView webView = null ;
        if (mWebViewMap.containsKey(urlWithOutFragment)) {

            Logger.d(TAG, "Returning Already created WebFrame for url " + urlWithOutFragment);

            webView = mWebViewMap.get(urlWithOutFragment);
            // The view may have been created for another unit with the same URL, so it is
            // re-tagged with the caller's unit.
            webView.setUnitID(unitId);

        }
        return webView;
    }

    /**
     * Returns null when the unit is unknown or no frame has nextFrameId. nextFrameId must be
     * non-null because equals is called on it.
     */
    public FrameConfiguration getNextFrameConfiguration(String unitId, String nextFrameId) {

        FrameConfiguration nextConfiguration = null;
        List<FrameConfiguration> frameConfigurationList = mFrameConfigurationMap.get(unitId);

        if (frameConfigurationList != null) {

            for (int i = 0; i<frameConfigurationList.size(); i++) {
                FrameConfiguration config = frameConfigurationList.get(i);
                if (nextFrameId.equals(config.getId())) {
                    nextConfiguration = config;
                    break;
                }
            }
        }

        if (nextConfiguration != null)
            Logger.d(TAG, unitId+" has nextConfiguration");
        else
            Logger.d(TAG, "No nextConfiguration for "+unitId);

        return nextConfiguration;
    }

    /**
     * Stores the context and listens for the campaign state to load the frame configurations.
     *
     * @param context
     */
    public void initialize(Context context) {
        // Must run before the campaign becomes available: onAvailable and launchUII both use this
        // context.
        mContext = context;
        CampaignManager.getInstance().addStateChangeListener(this);

    }

    /**
     * To launch the UII Activity for the requested unit
     * @param unitId Id of the unit requested
     */
    public void launchUII(String unitId) {

        FrameConfiguration entryFrame = null;
        List<FrameConfiguration> frameConfigurationList = getFrameConfigurationList(unitId);

        if (frameConfigurationList != null && frameConfigurationList.size()>0) {

            Logger.d(TAG, "List of configurations for unitId " + frameConfigurationList.size());
            String entryFrameId = mEntryFrameIdMap.get(unitId);
            entryFrame = getEntryConfiguration(unitId, entryFrameId);

        } else {
            Logger.d(TAG, "No valid Frame Configurations from the server for unitId: "+unitId);
        }

        if (entryFrame == null) {

            Logger.d(TAG, "No EntryFrameConfiguration for the unitId " + unitId + ", So aborting create uii");

        } else {

            Logger.d(TAG, "Entry frame configuration " + entryFrame.getType().toString());

            // An external web entry frame is reported as an ad click and opened outside the SDK,
            // with no UII activity.
            if (entryFrame.getType() == FrameConfiguration.FrameType.WEB && UrlHelper.isExternal(entryFrame.getUrl())) {

                // Record float ad events
                reportFloatAdEvents(RequestConstants.EventType.GG_ADCLICK, unitId);

                Logger.d(TAG, "Float Ad GGAdClick external redirect.");
                UrlHelper.redirect(mContext, entryFrame.getUrl());

            }else {

                Intent intent = new Intent(mContext, GGUiiActivity.class);
                // "frames" and "id" are the keys VideoFragment reads from its arguments, so they
                // must match.
                intent.putExtra("frames", entryFrame);
                intent.putExtra("id", unitId);
                // Required because mContext need not be an Activity, and starting an activity from
                // a non-activity context needs NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onAvailable() {

        // Initiate list of frame configuration when campaign available.
        for (Asset asset : CampaignManager.getInstance().getCampaign().getAssetsList()) {

            UnitData unitData = asset.getUnitData();

            if (unitData.getFrameConfigurations() != null) {

                // The entry id may be null; getEntryConfiguration then falls back to the first
                // frame.
                mFrameConfigurationMap.put(unitData.getId(), unitData.getFrameConfigurations());
                mEntryFrameIdMap.put(unitData.getId(), unitData.getEntryFrameId());

                // Load web-frames
                loadWebFrames(mContext, unitData.getId(), unitData.getFrameConfigurations());
            }
        }
    }

    @Override
    public void onUnavailable() {

    }

    @Override
    public void onFound() {

    }

    /**
     * To show the UII for the given units
     * @param unitId ID of the {@link com.greedygame.android.core.campaign.Asset}
     */
    public void show(String unitId) {

        Logger.d(TAG, "ShowUII Called for "+unitId);
        launchUII(unitId);
    }

	/**
	 * Holder idiom. The instance is built when getInstance first touches this class, and class
	 * initialization makes that thread-safe.
	 */
	private static class SingletonHelper {
		private static final UiiManager INSTANCE = new UiiManager();
	}
}
