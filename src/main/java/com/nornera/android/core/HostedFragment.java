/*
 * Base fragment for screens inside NorneRaActivity, with default hooks: back presses are left to
 * the activity, and errors are only written to logcat at error level under the given tag.
 */
package com.nornera.android.core;

import android.app.Fragment;
import android.util.Log;

/**
 * A fragment that {@link NorneRaActivity} hosts.
 */
public class HostedFragment extends Fragment {

    /**
     * @return true when the fragment handled the back press; then the activity does not
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Told of an error of the hosting activity, which then finishes.
     */
    public void handleError(String tag, Throwable error) {
        Log.e(tag, "Hosted fragment error", error);
    }
}
