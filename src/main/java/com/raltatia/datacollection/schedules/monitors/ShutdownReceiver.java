/*
 * When a shutdown broadcast arrives, marks the device as shutting down in stored preferences and
 * raises the DEVICE_SHUTDOWN schedule event. It registers itself at runtime on
 * RaltaTiaNdcSdk.context for ACTION_SHUTDOWN. A static flag makes start() and stop() each act only
 * once per cycle. BootReceiver clears the same preference flag when it handles a boot.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.PreferenceManager;

public class ShutdownReceiver extends SdkBroadcastReceiver implements EventMonitor {
    private static ShutdownReceiver instance;
    private static boolean registered;

    @Override
    protected final void handleIntent(final Intent intent) {
        // Without a known context the preference write is skipped, but the event is raised
        // regardless.
        if (RaltaTiaNdcSdk.context != null) {
            PreferenceManager.setDeviceShutdown(true);
        }
        RoutineService.triggerEvent(ScheduleManager.Event.DEVICE_SHUTDOWN);
    }

    private ShutdownReceiver() {
    }

    public static ShutdownReceiver getInstance() {
        if (ShutdownReceiver.instance == null) {
            ShutdownReceiver.instance = new ShutdownReceiver();
        }
        return ShutdownReceiver.instance;
    }

    @Override
    public final void start() {
        if (!ShutdownReceiver.registered) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            // Needs RaltaTiaNdcSdk.context to be set. The flag is set only after
            // registerReceiver returns, so a throw there leaves it false.
            RaltaTiaNdcSdk.context.registerReceiver(getInstance(), intentFilter);
            ShutdownReceiver.registered = true;
        }
    }

    @Override
    public final void stop() {
        if (ShutdownReceiver.registered) {
            // Unregisters the same object that start() registered, since both come from the single
            // stored instance.
            RaltaTiaNdcSdk.context.unregisterReceiver(ShutdownReceiver.instance);
            ShutdownReceiver.registered = false;
        }
    }
}
