/*
 * Turns each received broadcast into the BATTERY_LOW schedule event. start() registers the one
 * shared receiver through ReceiverUtils and stop() unregisters it, both guarded by a static flag,
 * so repeated start or stop calls do nothing more.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.utils.ReceiverUtils;

public class BatteryLowReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    /**
     * Static and set before ReceiverUtils.register runs, so a second start() returns without
     * registering twice. stop() clears it before unregistering.
     */
    private static boolean registered = false;
    private static BatteryLowReceiver instance;

    public static EventMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryLowReceiver();
        }
        return instance;
    }

    @Override
    protected final void handleIntent(final Intent intent) {
        RoutineService.triggerEvent(ScheduleManager.Event.BATTERY_LOW);
    }

    @Override
    public final void start() {
        if (!registered) {
            registered = true;
            ReceiverUtils.register(this);
        }
    }

    @Override
    public final void stop() {
        if (registered) {
            registered = false;
            ReceiverUtils.unregister(this);
        }
    }
}
