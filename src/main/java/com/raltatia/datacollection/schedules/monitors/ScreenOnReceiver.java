/*
 * Raises SCREEN_ON when the screen turns on, after recording the screen as on in
 * ScreenMeasurementResult, and then unregisters itself. Each start() therefore yields at most one
 * SCREEN_ON event. Registration goes directly through RaltaTiaNdcSdk.context with an
 * ACTION_SCREEN_ON filter, guarded by a static flag.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.base.ScreenMeasurementResult;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class ScreenOnReceiver extends SdkBroadcastReceiver implements EventMonitor {
    private static boolean registered;
    private static ScreenOnReceiver instance;

    @Override
    protected final void handleIntent(final Intent intent) {
        ScreenMeasurementResult.getInstance().setScreenOn(true);
        RoutineService.triggerEvent(ScheduleManager.Event.SCREEN_ON);
        // Unregistering after the event makes the monitor one-shot: a later screen-on is seen only
        // after start() is called again.
        this.stop();
    }

    private ScreenOnReceiver() {
    }

    public static ScreenOnReceiver getInstance() {
        if (ScreenOnReceiver.instance == null) {
            ScreenOnReceiver.instance = new ScreenOnReceiver();
        }
        return ScreenOnReceiver.instance;
    }

    @Override
    public final void start() {
        if (!ScreenOnReceiver.registered) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            // Needs RaltaTiaNdcSdk.context to be set. The flag is set only after
            // registerReceiver returns.
            RaltaTiaNdcSdk.context.registerReceiver(getInstance(), intentFilter);
            ScreenOnReceiver.registered = true;
        }
    }

    @Override
    public final void stop() {
        if (ScreenOnReceiver.registered) {
            // Uses the stored instance, which is the object that start() registered through
            // getInstance().
            RaltaTiaNdcSdk.context.unregisterReceiver(ScreenOnReceiver.instance);
            ScreenOnReceiver.registered = false;
        }
    }

    static {
        ScreenOnReceiver.registered = false;
    }
}
