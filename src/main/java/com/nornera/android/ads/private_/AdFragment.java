/*
 * Base for ad screens. Its close method finishes the hosting activity and does nothing when there
 * is none.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;

import com.nornera.android.core.HostedFragment;

/**
 * An ad screen hosted by AdActivity.
 */
public class AdFragment extends HostedFragment {

    /**
     * Closes the ad screen.
     */
    protected void close() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

}
