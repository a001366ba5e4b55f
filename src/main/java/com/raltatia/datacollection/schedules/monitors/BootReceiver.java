/*
 * Reacts to a received broadcast by clearing the stored device-shutdown flag and raising the
 * DEVICE_BOOT schedule event. start() and stop() are empty, so this monitor never registers a
 * receiver at runtime and acts only on broadcasts delivered to it by other means.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.PreferenceManager;

public class BootReceiver extends SdkBroadcastReceiver implements EventMonitor {
    private static BootReceiver instance;

    @Override
    protected final void handleIntent(final Intent intent) {
        // Without a known context the preference write is skipped, but the event is raised either
        // way.
        if (RaltaTiaNdcSdk.context != null) {
            PreferenceManager.setDeviceShutdown(false);
        }
        RoutineService.triggerEvent(ScheduleManager.Event.DEVICE_BOOT);
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    public static BootReceiver getInstance() {
        if (instance == null) {
            instance = new BootReceiver();
        }
        return instance;
    }
}
