/*
 * Handles taps inside a displayed ad for the activity that owns it. An ad tap always sends a click
 * report tagged with the activity's placement; for non-rewarded ads it also dispatches an
 * interstitial click event. A tap on the info control opens the configured info URL with
 * ACTION_VIEW.
 */
package com.purplebrain.adbuddiz.sdk;

import android.content.Intent;
import android.net.Uri;

import com.purplebrain.adbuddiz.sdk.config.ConfigManager;
import com.purplebrain.adbuddiz.sdk.event.ClickEvent;
import com.purplebrain.adbuddiz.sdk.event.InterstitialEvents;
import com.purplebrain.adbuddiz.sdk.model.ad.Ad;
import com.purplebrain.adbuddiz.sdk.report.ClickReport;
import com.purplebrain.adbuddiz.sdk.view.AdView;

final class AdClickHandler implements AdView.ClickListener {

    final AdBuddizActivity activity;

    AdClickHandler(AdBuddizActivity activity) {
        this.activity = activity;
    }

    /**
     * callback on ad click
     *
     * @param ad
     **/
    @Override
    public final void onAdClick(Ad ad) {
        ClickReport clickReport = new ClickReport();
        clickReport.ad = ad;
        clickReport.placement = activity.placement;
        clickReport.send();

        // Rewarded videos get only the report; the interstitial ClickEvent is limited to
        // non-rewarded ads.
        if (!ad.rewardedVideo) {
            InterstitialEvents.dispatch(new ClickEvent());
        }
    }

    /**
     * opens the info URL from the configuration
     **/
    @Override
    public final void onInfoClick() {
        String url = ConfigManager.getInstance().getConfig().infoUrl;
        // The URL is read from the current config at tap time and started from the ad activity
        // itself.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
