/*
 * Monitor that raises WIFI_DISCONNECTED when WifiChangeReceiver forwards a change away from a
 * connected Wi-Fi network. While started, it counts as one user of the shared WifiChangeReceiver,
 * which holds the actual registration.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class WifiDisconnectedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    private static WifiDisconnectedReceiver instance;

    @Override
    protected final void handleIntent(Intent intent) {
        RoutineService.triggerEvent(ScheduleManager.Event.WIFI_DISCONNECTED);
    }

    public static WifiDisconnectedReceiver getInstance() {
        if (instance == null) {
            instance = new WifiDisconnectedReceiver();
        }
        return instance;
    }
    private static boolean registered = false;

    @Override
    public final void start() {
        // Guarding with registered means repeated starts add only one user, and a stop without a
        // start removes none.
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
