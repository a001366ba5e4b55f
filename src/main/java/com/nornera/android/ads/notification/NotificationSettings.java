/*
 * Reports whether notification ads are enabled by reading the notification preference stored for a
 * context.
 */
package com.nornera.android.ads.notification;

import android.content.Context;

/**
 * Whether notification ads are enabled, as NotificationAdManager stores it.
 */
public class NotificationSettings {

    public boolean isEnabled(Context context) {
        return NotificationPreferences.isNotificationEnabled(context);
    }

}
