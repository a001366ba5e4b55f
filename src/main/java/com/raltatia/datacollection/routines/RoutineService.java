/*
 * Appends one JSON object per event to a JSON array, kept as a string under RECORDS. Each record
 * reads the shared measurement singletons at that moment, so a receiver must set them before it
 * triggers the event. Both triggers go through the synchronized record. DEVICE_BOOT also starts
 * every monitor through ScheduleManager, and the name of a ONE_SHOT routine becomes a boolean
 * preference key that is set to true.
 */
package com.raltatia.datacollection.routines;

import android.content.SharedPreferences;

import com.raltatia.datacollection.measurements.base.CallParametersMeasurementResult;
import com.raltatia.datacollection.measurements.base.ScreenMeasurementResult;
import com.raltatia.datacollection.measurements.base.WifiOnOffMeasurementResult;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;
import com.raltatia.datacollection.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the routines of each event. A run records, in the SDK's preferences, the event with its
 * time and the measurement results that the receivers set before it: that record is the data
 * collected. A ONE_SHOT run also marks its routine as run, which OneShotReceiver.hasRun reads.
 */
public class RoutineService {
    /** The preference that holds the records, a JSON array. */
    public static final String RECORDS = "routine_records";

    /**
     * Records first and starts the monitors only afterwards, so the boot record comes before any
     * record that a monitor adds.
     */
    public static void triggerEvent(ScheduleManager.Event event) {
        record(event, null);
        if (event == ScheduleManager.Event.DEVICE_BOOT) {
            ScheduleManager.startMonitors();
        }
    }

    public static void triggerRoutineEvent(ScheduleManager.Event event, String routineName) {
        record(event, routineName);
        // Only a ONE_SHOT run that carries a name is marked. The routine name itself is the
        // preference key, in the same file as RECORDS, so a routine named like another key would
        // overwrite it.
        if (event == ScheduleManager.Event.ONE_SHOT && routineName != null) {
            PreferenceManager.getSharedPreferences().edit().putBoolean(routineName, true).apply();
        }
    }

    /**
     * synchronized because each call reads the whole array, appends to it and writes it back. Two
     * calls at the same time could read the same array, and then one record would be lost.
     */
    private static synchronized void record(ScheduleManager.Event event, String routineName) {
        final SharedPreferences preferences = PreferenceManager.getSharedPreferences();
        final CallParametersMeasurementResult call = CallParametersMeasurementResult.getInstance();
        try {
            // JSONObject.put with a null value removes the key, so an event without a routine name
            // has no "routine" field.
            final JSONObject record = new JSONObject()
                    .put("event", event.name())
                    .put("time", System.currentTimeMillis())
                    .put("routine", routineName);
            switch (event) {
                case SCREEN_ON:
                case SCREEN_OFF:
                    record.put("screenOn", ScreenMeasurementResult.getInstance().isScreenOn());
                    break;
                case WIFI_ON:
                case WIFI_OFF:
                    record.put("wifiOn", WifiOnOffMeasurementResult.getInstance().isWifiOn());
                    break;
                case CALL_STARTED:
                    // A null direction leaves the field out. An enum value is written through its
                    // string form, for example "IN".
                    record.put("callDirection", call.callDirection);
                    break;
                case CALL_ENDED:
                    // A null cause or message removes that key, so a call with no disconnect data
                    // yields a record with neither field.
                    record.put("disconnectCause", call.disconnectCause)
                            .put("disconnectMessage", call.disconnectMessage);
                    break;
                case INTENSIVE_DATA_TRANSFER_ON:
                case INTENSIVE_DATA_TRANSFER_OFF:
                    record.put("transferActive", IntensiveDataTransferReceiver.isTransferActive());
                    break;
                default:
                    break;
            }
            // A missing preference reads as "[]", so the first event makes a one-element array,
            // and the whole array is rewritten on every event. A stored string that is not a JSON
            // array throws JSONException, which drops this record and leaves the stored string
            // unchanged.
            final JSONArray records = new JSONArray(preferences.getString(RECORDS, "[]")).put(record);
            preferences.edit().putString(RECORDS, records.toString()).apply();
        } catch (JSONException e) {
            // the record is left out
        }
    }
}
