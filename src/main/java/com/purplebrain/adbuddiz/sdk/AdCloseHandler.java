/*
 * When an ad view closes, this fires the close notification for the ad's kind and stamps the close
 * time. Interstitials raise InterstitialEvents.onClosed. Rewarded videos raise completed or
 * not-completed, depending on the owning activity's completed flag at close time.
 */
package com.purplebrain.adbuddiz.sdk;

import com.purplebrain.adbuddiz.sdk.event.DisplayHistory;
import com.purplebrain.adbuddiz.sdk.event.InterstitialEvents;
import com.purplebrain.adbuddiz.sdk.event.RewardedVideoEvents;
import com.purplebrain.adbuddiz.sdk.model.ad.Ad;
import com.purplebrain.adbuddiz.sdk.view.AdView;

final class AdCloseHandler implements AdView.CloseListener {

    final AdBuddizActivity activity;

    AdCloseHandler(AdBuddizActivity activity) {
        this.activity = activity;
    }

    /**
     * callback on close
     *
     * @param ad
     **/
    @Override
    public final void onClose(Ad ad) {
        if (!ad.rewardedVideo) {
            InterstitialEvents.onClosed();
        }
        // This branch and the one above test the same flag, so exactly one of them runs.
        if (ad.rewardedVideo) {
            if (activity.completed) {
                RewardedVideoEvents.onCompleted();
            }
            else {
                RewardedVideoEvents.onNotCompleted();
            }
        }
        // History is kept per ad kind, so closing a rewarded video updates only the rewarded
        // history's lastCloseTime, in epoch milliseconds.
        DisplayHistory history = DisplayHistory.get(ad.rewardedVideo);
        history.lastCloseTime = System.currentTimeMillis();
    }
}
