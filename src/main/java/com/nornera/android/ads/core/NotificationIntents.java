/*
 * Builds the broadcast PendingIntent that delivers a notification ad click, with its
 * NotificationAd extra, to AdReceiver.
 */
package com.nornera.android.ads.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.private_.NotificationAd;

public final class NotificationIntents {

    public static PendingIntent createNotificationClickIntent(
            Context context, NotificationAd notificationAd) {

        Intent intent = new Intent(context, AdReceiver.class);
        intent.setAction("com.android.nornera.ads.notification_click");
        intent.putExtra("com.android.nornera.ads.notification_click_extra", notificationAd);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent, so
        // only the latest notification's click stays valid.
        return PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
        );
    }

}
