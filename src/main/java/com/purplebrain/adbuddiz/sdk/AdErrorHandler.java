/*
 * Handles a failure inside the ad view. It may report the failure as an invalid ad, then settles
 * the rewarded-video outcome, then finishes the ad activity.
 */
package com.purplebrain.adbuddiz.sdk;

import com.purplebrain.adbuddiz.sdk.config.ConfigManager;
import com.purplebrain.adbuddiz.sdk.event.RewardedVideoEvents;
import com.purplebrain.adbuddiz.sdk.model.AdAction;
import com.purplebrain.adbuddiz.sdk.report.ErrorReport;
import com.purplebrain.adbuddiz.sdk.view.AdView;

final class AdErrorHandler implements AdView.ErrorListener {

    final AdBuddizActivity activity;

    AdErrorHandler(AdBuddizActivity activity) {
        this.activity = activity;
    }

    /**
     * callback on error
     *
     * @param t
     **/
    @Override
    public final void onError(Throwable t) {
        // The report is sent only when the config lists INVALID_AD among reported errors. It
        // records a SHOW_AD action for the activity's placement together with the throwable.
        if (ConfigManager.getInstance().getConfig().reportedErrors.contains(AdBuddizError.INVALID_AD)) {
            AdAction action = new AdAction(AdAction.Type.SHOW_AD, activity.placement);
            ErrorReport errorReport = new ErrorReport();
            errorReport.ad = activity.ad;
            errorReport.setError(AdBuddizError.INVALID_AD);
            errorReport.setException(t);
            errorReport.action = action;
            errorReport.send();
        }

        // Rewarded videos still get an outcome: completed if the flag was already set before the
        // error, otherwise not completed. Interstitials get no event here.
        if (activity.ad.rewardedVideo) {
            if (activity.completed) {
                RewardedVideoEvents.onCompleted();
            }
            else {
                RewardedVideoEvents.onNotCompleted();
            }
        }
        // The activity is finished in every case, whether or not a report was sent.
        activity.finish();
    }
}
