/*
 * Static helpers that read facts about the device through a context.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class DeviceProfile {

    private DeviceProfile() {
    }

    /**
     * The device's Android id.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Whether an installed app opens the URL; false for null or empty.
     */
    public static boolean canHandleUrl(Context context, String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Uri.parse accepts any text, so the answer rests only on whether some activity matches
        // the VIEW intent for it.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
