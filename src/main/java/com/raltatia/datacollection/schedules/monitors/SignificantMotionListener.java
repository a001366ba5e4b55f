/*
 * Turns the platform significant-motion trigger sensor into repeated SIGNIFICANT_MOTION events for
 * RoutineService. start gets the SensorManager lazily from the SDK context and arms the sensor
 * once. The listener re-arms it after each firing, and stop cancels it. The static registered flag
 * keeps repeated start or stop calls from arming or cancelling twice.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Trigger sensors and TYPE_SIGNIFICANT_MOTION exist from API level 18.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SignificantMotionListener implements EventMonitor {
    private static SignificantMotionListener instance;
    private SensorManager sensorManager;
    private Sensor motionSensor;

    private SignificantMotionListener() {
    }
    private static boolean registered = false;

    public static SignificantMotionListener getInstance() {
        if (instance == null) {
            instance = new SignificantMotionListener();
        }
        return instance;
    }

    @Override
    public final void start() {
        if (!registered) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) RaltaTiaNdcSdk.context.getSystemService(Context.SENSOR_SERVICE);
            }

            // getDefaultSensor returns null on devices without this sensor; registered then stays
            // false, so a later start looks for the sensor again.
            motionSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
            if (motionSensor != null) {
                sensorManager.requestTriggerSensor(triggerListener, motionSensor);
                registered = true;
            }
        }
    }

    /**
     * The platform disarms a trigger sensor after one event. This listener forwards that event as
     * SIGNIFICANT_MOTION and arms the sensor again for the next one.
     */
    private TriggerEventListener triggerListener = new TriggerEventListener() {
        @Override
        public void onTrigger(TriggerEvent event) {
            RoutineService.triggerEvent(ScheduleManager.Event.SIGNIFICANT_MOTION);
            sensorManager.requestTriggerSensor(this, motionSensor);
        }
    };

    @Override
    public final void stop() {
        // Skipping when not registered also keeps sensorManager and motionSensor from being used
        // before a start that succeeded.
        if (registered) {
            sensorManager.cancelTriggerSensor(triggerListener, motionSensor);
            registered = false;
        }
    }
}
