/*
 * Keeps one shared screen flag that RoutineService.record reads for SCREEN_ON and SCREEN_OFF
 * records. It is false until the first setScreenOn call.
 */
package com.raltatia.datacollection.measurements.base;

/**
 * Whether the screen is on, set by the screen receivers before SCREEN_ON / SCREEN_OFF.
 */
public class ScreenMeasurementResult {
    private static final ScreenMeasurementResult instance = new ScreenMeasurementResult();
    private boolean screenOn;

    public static ScreenMeasurementResult getInstance() {
        return instance;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
