/*
 * Monitor for Wi-Fi being switched on, fed by WifiChangeReceiver when the Wi-Fi state becomes
 * enabled. While started, it is one user of that shared receiver.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.measurements.base.WifiOnOffMeasurementResult;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class WifiOnReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    private static WifiOnReceiver instance;

    @Override
    protected final void handleIntent(Intent intent) {
        // Marks Wi-Fi as on in the shared WifiOnOffMeasurementResult first, then triggers the
        // WIFI_ON event.
        WifiOnOffMeasurementResult.getInstance().setWifiOn(true);
        RoutineService.triggerEvent(ScheduleManager.Event.WIFI_ON);
    }

    private WifiOnReceiver() {
    }
    private static boolean registered = false;

    public static WifiOnReceiver getInstance() {
        if (instance == null) {
            instance = new WifiOnReceiver();
        }
        return instance;
    }

    @Override
    public final void start() {
        if (!registered) {
            WifiChangeReceiver.getInstance().start();
            registered = true;
        }
    }

    @Override
    public final void stop() {
        // Stopping only when started keeps WifiChangeReceiver's user count from dropping for a
        // monitor that never added to it.
        if (registered) {
            WifiChangeReceiver.getInstance().stop();
            registered = false;
        }
    }
}
