/*
 * Keeps one shared, mutable holder for the last call's direction and disconnect details, which
 * RoutineService.record copies into CALL_STARTED and CALL_ENDED records.
 */
package com.raltatia.datacollection.measurements.base;

/**
 * The last call's parameters, set by the phone-state receivers before CALL_STARTED / CALL_ENDED.
 */
public class CallParametersMeasurementResult {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final CallParametersMeasurementResult instance = new CallParametersMeasurementResult();

    public enum CallDirection {
        IN, OUT
    }

    public CallDirection callDirection;
    public String disconnectCause;
    public String disconnectMessage;

    public static CallParametersMeasurementResult getInstance() {
        return instance;
    }
}
