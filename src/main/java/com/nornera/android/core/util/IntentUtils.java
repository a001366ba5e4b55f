/*
 * Builds view intents for URLs.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * An intent that opens the URL in the app that handles it; in a new task when started from a
     * context that is not an activity.
     */
    public static Intent createUrlIntent(Context context, String url) {
        // Nothing here checks that an app handles the URL; DeviceProfile.canHandleUrl answers
        // that.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity throws unless this flag
            // is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

}
