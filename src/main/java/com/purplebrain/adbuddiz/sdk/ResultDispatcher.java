/*
 * Turns a result reported by the ad view into a result report, after first letting the activity
 * handle the result.
 */
package com.purplebrain.adbuddiz.sdk;

import com.purplebrain.adbuddiz.sdk.model.ad.Ad;
import com.purplebrain.adbuddiz.sdk.report.ResultReport;
import com.purplebrain.adbuddiz.sdk.view.AdView;

final class ResultDispatcher implements AdView.ResultListener {

    final AdBuddizActivity activity;

    ResultDispatcher(AdBuddizActivity activity) {
        this.activity = activity;
    }

    /**
     * Sends a result report unless the activity is already completed.
     *
     * @param ad
     * @param result
     * @param success
     **/
    @Override
    public final void onResult(Ad ad, String result, boolean success) {
        // Once the activity is marked completed, later results are dropped with no report and no
        // handleResult call.
        if (activity.completed) {
            return;
        }
        // handleResult runs before the report is built and sent.
        activity.handleResult();
        ResultReport resultReport = new ResultReport();
        resultReport.ad = ad;
        resultReport.result = result;
        resultReport.success = success;
        resultReport.send();
    }
}
