/*
 * Static checks of the app setup that ads features depend on: the vibrate permission, credentials,
 * and the receiver and activity that notification ads need. Each check returns a boolean and
 * throws nothing.
 */
package com.nornera.android.ads.private_;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdReceiver;

/**
 * Checks how the app is set up for ads.
 */
public final class AppConfigChecker {

    private AppConfigChecker() {
    }

    public static boolean canVibrate(Context context) {
        // checkCallingOrSelfPermission also counts a caller across IPC; within the app's own
        // process it checks the app itself.
        return context.checkCallingOrSelfPermission("android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registered means the app has ads credentials.
     */
    public static boolean isAppRegistered(Context context) {
        return AdsCredentials.hasCredentials(context);
    }

    /**
     * Notification ads need AdReceiver (the notification click) and AdActivity (the ad screen) in
     * the manifest.
     */
    public static boolean isNotificationSetupValid(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Both lookups share one try, so the first missing component ends the check with
            // false; flag 0 asks for no extra data.
            packageManager.getReceiverInfo(new ComponentName(context, AdReceiver.class), 0);
            packageManager.getActivityInfo(new ComponentName(context, AdActivity.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
