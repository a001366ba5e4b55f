package com.greedygame.android.core.campaign;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.requests.TrackerRequest;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fires the campaign's impression trackers once, when units have been served. It is notified by
 * CampaignManager.getPath after initialize registers it.
 */
public class TrackerManager implements CampaignPathListener {

    public static final String TAG = "TrkrMgr";
    /**
     * Never reset, so impressions are sent at most once per process.
     */
    private AtomicBoolean isImpressionSent = new AtomicBoolean();
    private int mFloatCount;
    private int mNativeCount;


    public void initialize() {
        CampaignManager.getInstance().setCampaignPathListener(this);
    }

    private void sendImpressions() {
        Logger.d(TAG, "Impressions fired");

        for (String url : CampaignManager.getInstance().getCampaign().getImpressionList()) {
            new TrackerRequest(url).submit();
        }

        // Removing the listener stops further pathSupplied calls after the impressions are out.
        CampaignManager.getInstance().removeCampaignPathListener();
    }

    private TrackerManager() {}

    public static TrackerManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    private static final class SingletonHelper {
        private static final TrackerManager INSTANCE = new TrackerManager();
    }

    /**
     * The unitId for which path is supplied, is received. The supplied unit types are counted and
     * the impression trackers are fired once a unit of each type the campaign has was requested.
     *
     * @param unitId The unitId for which path is supplied.
     */
    @Override
    public void pathSupplied(String unitId) {
        Logger.d(TAG, "Path supplied by the campaign manager for unitId: " + unitId);

        // Once impressions are sent, later paths are only logged.
        if (isImpressionSent.get()) {
            Logger.d(TAG, "Impression Tracker already fired");
        } else {
            Asset.Type assetType =  CampaignManager.getInstance().getAsset(unitId).getType();
            Campaign campaign = CampaignManager.getInstance().getCampaign();

            if (assetType == Asset.Type.FLOAT) {
                mFloatCount++;
            } else {
                mNativeCount++;
            }

            // Checks the type of unit for which path is received and fires the impressions
            if (campaign.hasFloat() && campaign.hasNative()) {
                if ((mFloatCount > 0) && (mNativeCount > 0)) {
                    sendImpressions();
                    isImpressionSent.set(true);
                }
            } else if (campaign.hasFloat()) {
                sendImpressions();
                isImpressionSent.set(true);
            } else if (campaign.hasNative()) {
                sendImpressions();
                isImpressionSent.set(true);
            }
        }

    }
}
