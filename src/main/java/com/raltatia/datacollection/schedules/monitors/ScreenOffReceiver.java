/*
 * Raises SCREEN_OFF when the screen turns off, after recording the screen as off in the shared
 * ScreenMeasurementResult. It registers itself directly on RaltaTiaNdcSdk.context with a filter
 * for ACTION_SCREEN_OFF. A static flag makes repeated start() calls register only once.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.content.IntentFilter;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.base.ScreenMeasurementResult;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class ScreenOffReceiver extends SdkBroadcastReceiver implements EventMonitor {
    private static ScreenOffReceiver instance;
    private static boolean registered;

    @Override
    protected final void handleIntent(final Intent intent) {
        ScreenMeasurementResult.getInstance().setScreenOn(false);
        RoutineService.triggerEvent(ScheduleManager.Event.SCREEN_OFF);
        // start() returns at once while the flag is set, so this re-registers only if the flag was
        // false when the broadcast arrived.
        this.start();
    }

    private ScreenOffReceiver() {
    }

    public static ScreenOffReceiver getInstance() {
        if (ScreenOffReceiver.instance == null) {
            ScreenOffReceiver.instance = new ScreenOffReceiver();
        }
        return ScreenOffReceiver.instance;
    }

    @Override
    public final void start() {
        if (!ScreenOffReceiver.registered) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            // Needs RaltaTiaNdcSdk.context to be set. The flag is set only after
            // registerReceiver returns.
            RaltaTiaNdcSdk.context.registerReceiver(getInstance(), intentFilter);
            ScreenOffReceiver.registered = true;
        }
    }

    @Override
    public final void stop() {
        if (ScreenOffReceiver.registered) {
            // Unregisters the stored instance, which is the same object that getInstance() handed
            // to registerReceiver.
            RaltaTiaNdcSdk.context.unregisterReceiver(ScreenOffReceiver.instance);
            ScreenOffReceiver.registered = false;
        }
    }
}
