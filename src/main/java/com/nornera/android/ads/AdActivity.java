/*
 * Entry point for showing an ad: startActivity decides from the extras whether to follow a link or
 * open this screen, then launches the chosen intent from the given context.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.util.IntentUtils;

/**
 * The screen that shows an ad (the fragment its extras describe).
 */
public class AdActivity extends NorneRaActivity {

    /**
     * Extra with a link to open in the app that handles it, instead of the ad's screen.
     */
    public static final String urlExtraKey = "com.nornera.android.ads.AdActivity#URL";

    /**
     * Opens the extras' link where an app can handle it, else shows the ad's screen.
     */
    public static void startActivity(Context context, Bundle extras) {
        String url = extras.getString(urlExtraKey);
        Intent intent;
        // The link is followed only when an installed app can open it; otherwise, or with no URL
        // extra, the whole extras bundle goes to this activity.
        if (url != null && DeviceProfile.canHandleUrl(context, url)) {
            intent = IntentUtils.createUrlIntent(context, url);
        } else {
            intent = new Intent(context, AdActivity.class).putExtras(extras);
            // Starting an activity from a context that is not an Activity, such as a receiver's or
            // the application's, needs FLAG_ACTIVITY_NEW_TASK; the URL intent's flags are left to
            // IntentUtils.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }

}
