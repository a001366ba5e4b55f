/*
 * Queues a GET to a tracking URL and only logs the outcome; deliver and deliverError are the
 * queue's callbacks, and neither passes anything on to other code.
 */
package com.greedygame.android.core.network.requests;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.external.volley.VolleyError;

/**
 * A hit on a tracking URL (GET); the answer is ignored.
 */
public class TrackerRequest extends BaseRequest {

    private static final String TAG = "TrkrReq";

    public TrackerRequest(String url) {
        super("GET", url);
    }

    public void submit() {
        // Constructing the request sends nothing; only this call puts it on the shared queue.
        VolleyMan.getInstance().addToRequestQueue(this);
    }

    @Override
    public void deliver(Object result) {
        Logger.d(TAG, "Tracker hit: " + mUrl);
    }

    @Override
    public void deliverError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Tracker failed: " + error.getMessage());
    }
}
