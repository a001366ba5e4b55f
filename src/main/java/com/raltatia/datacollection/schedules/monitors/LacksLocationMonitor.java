/*
 * Raises LACKS_RECENT_LOCATION when CheckHasLocationMonitor reports a check without a recent
 * location, and keeps that check enabled while started. The static fired flag lets the event go
 * out only once, and stop() clears enabled but not fired.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class LacksLocationMonitor implements EventMonitor {
    private static boolean fired;
    private static boolean enabled;

    public static void triggerIfReady() {
        // Both conditions must hold: start() has set enabled, and fired is still false.
        if (!fired && enabled) {
            fired = true;
            RoutineService.triggerEvent(ScheduleManager.Event.LACKS_RECENT_LOCATION);
        }
    }

    @Override
    public final void start() {
        LacksLocationMonitor.enabled = true;
        CheckHasLocationMonitor.getInstance().start();
    }

    @Override
    public final void stop() {
        LacksLocationMonitor.enabled = false;
        CheckHasLocationMonitor.getInstance().stop();
    }

    static {
        LacksLocationMonitor.fired = false;
        LacksLocationMonitor.enabled = false;
    }

    private LacksLocationMonitor() {
    }
}
