/*
 * Filters broadcasts by action and forwards only notification clicks to the manager from
 * ServiceLocator; other actions are ignored.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.core.AppContextHolder;

/**
 * Receives the click on a notification ad and hands it to the notification ad manager.
 */
public class AdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.nornera.ads.notification_click".equals(intent.getAction())) {
            // The manager's code reads the context through AppContextHolder, so it is stored
            // before the hand-off.
            AppContextHolder.setContext(context);
            ServiceLocator.getNotificationAdManager().handleIntent(context, intent);
        }
    }

}
