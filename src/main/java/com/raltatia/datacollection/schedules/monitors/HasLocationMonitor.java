/*
 * Raises HAS_RECENT_LOCATION at most once per start/stop cycle. CheckHasLocationMonitor calls
 * triggerIfReady after each location check, and the static fired flag suppresses further events
 * until stop() clears it. Starting this monitor also activates the location check.
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class HasLocationMonitor implements EventMonitor {
    private static boolean fired;
    private static boolean enabled;
    private static HasLocationMonitor instance;

    /**
     * Fires only when enabled and not yet fired. fired is set before the event is raised.
     */
    public static void triggerIfReady() {
        if (!fired && enabled) {
            fired = true;
            RoutineService.triggerEvent(ScheduleManager.Event.HAS_RECENT_LOCATION);
        }
    }

    @Override
    public final void start() {
        HasLocationMonitor.enabled = true;
        CheckHasLocationMonitor.getInstance().start();
    }

    @Override
    public final void stop() {
        HasLocationMonitor.enabled = false;
        // Clearing fired here lets the next start() raise the event once more.
        HasLocationMonitor.fired = false;
        CheckHasLocationMonitor.getInstance().stop();
    }

    static {
        HasLocationMonitor.fired = false;
        HasLocationMonitor.enabled = false;
    }

    private HasLocationMonitor() {
    }

    public static HasLocationMonitor getInstance() {
        if (instance == null) {
            instance = new HasLocationMonitor();
        }
        return instance;
    }
}
