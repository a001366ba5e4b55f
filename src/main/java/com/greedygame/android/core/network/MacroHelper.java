/*
 * Replaces every occurrence of each placeholder with the current SDK, campaign and device values,
 * read fresh on each call; a null URL stays null.
 */
package com.greedygame.android.core.network;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.DeviceHelper;
import com.greedygame.android.core.helper.SDKHelper;

/**
 * Fills the placeholders of campaign URLs: {game_id}, {campaign_id}, {random} (the session id) and
 * {advid}.
 */
public class MacroHelper {

    private MacroHelper() {
    }

    public static String applyMacros(String url) {
        if (url == null) {
            return null;
        }
        CampaignManager campaignManager = CampaignManager.getInstance();
        // Any value missing at call time becomes an empty string; e.g. "{advid}" turns to ""
        // before DeviceHelper has been initialized.
        return url.replace("{game_id}", text(SDKHelper.getInstance().getGameId()))
                .replace("{campaign_id}", text(campaignManager.getActiveCampaignId()))
                .replace("{random}", text(campaignManager.getSessionId()))
                .replace("{advid}", text(DeviceHelper.getInstance().getAdvId()));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
