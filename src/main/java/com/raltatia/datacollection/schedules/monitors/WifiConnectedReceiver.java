/*
 * Monitor that raises WIFI_CONNECTED when WifiChangeReceiver forwards a change to a connected
 * Wi-Fi network. It registers nothing itself: start and stop add or remove one user of the shared
 * WifiChangeReceiver.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class WifiConnectedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    private static WifiConnectedReceiver instance;

    @Override
    protected final void handleIntent(Intent intent) {
        RoutineService.triggerEvent(ScheduleManager.Event.WIFI_CONNECTED);
    }

    private WifiConnectedReceiver() {
    }
    private static boolean registered = false;

    public static WifiConnectedReceiver getInstance() {
        if (instance == null) {
            instance = new WifiConnectedReceiver();
        }
        return instance;
    }

    @Override
    public final void start() {
        // The flag limits this monitor to a single user count in WifiChangeReceiver, however many
        // times start or stop is called.
        if (!registered) {
            WifiChangeReceiver.getInstance().start();
            registered = true;
        }
    }

    @Override
    public final void stop() {
        if (registered) {
            WifiChangeReceiver.getInstance().stop();
            registered = false;
        }
    }
}
