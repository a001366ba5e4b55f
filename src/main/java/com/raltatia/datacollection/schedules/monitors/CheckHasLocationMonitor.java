/*
 * Runs a recent-location check on demand and routes the outcome to one of two one-shot monitors:
 * HAS_RECENT_LOCATION goes to HasLocationMonitor, and any other result goes to
 * LacksLocationMonitor. Both of those monitors start and stop this one, and they share its single
 * static active flag. The check therefore runs while the last call from either of them was
 * start().
 */
package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.measurements.MeasurementInstruction;
import com.raltatia.datacollection.measurements.base.HasRecentLocationMeasurement;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class CheckHasLocationMonitor implements EventMonitor {
    private static CheckHasLocationMonitor instance;
    static boolean active = false;

    /**
     * Does nothing while inactive. Each active call performs a fresh measurement with the default
     * instruction.
     */
    public static void checkLocation() {
        if (active) {
            final HasRecentLocationMeasurement measurement = new HasRecentLocationMeasurement();
            measurement.perform(MeasurementInstruction.createDefault());
            if (measurement.getResult().getEvent() == ScheduleManager.Event.HAS_RECENT_LOCATION) {
                HasLocationMonitor.triggerIfReady();
            } else {
                LacksLocationMonitor.triggerIfReady();
            }
        }
    }

    @Override
    public final void start() {
        CheckHasLocationMonitor.active = true;
    }

    @Override
    public final void stop() {
        CheckHasLocationMonitor.active = false;
    }

    private CheckHasLocationMonitor() {
    }

    public static CheckHasLocationMonitor getInstance() {
        if (instance == null) {
            instance = new CheckHasLocationMonitor();
        }
        return instance;
    }
}
