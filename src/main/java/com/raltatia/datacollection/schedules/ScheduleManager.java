/*
 * Defines the Event set that RoutineService records, and starts the runtime monitors.
 * startMonitors collects each monitor through getInstance and calls start in array order.
 * RoutineService calls it on DEVICE_BOOT, and every further call collects the monitors again and
 * starts all of them again.
 */
package com.raltatia.datacollection.schedules;

import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferOffReceiver;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferOnReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneCallEndedReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneCallStartedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOffReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOnReceiver;
import com.raltatia.datacollection.schedules.monitors.ShutdownReceiver;
import com.raltatia.datacollection.schedules.monitors.SignificantLocationAndTimeChangeReceiver;
import com.raltatia.datacollection.schedules.monitors.SignificantMotionListener;
import com.raltatia.datacollection.schedules.monitors.WifiConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiOffReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiOnReceiver;

/**
 * The SDK's schedules: the events that run routines, and the monitors that raise them.
 */
public class ScheduleManager {
    /**
     * RoutineService stores events by name(). Renaming a constant changes the records written from
     * then on, while records already stored keep the old name.
     */
    public enum Event {
        DEVICE_BOOT, DEVICE_SHUTDOWN, BATTERY_LOW, BATTERY_OKAY, POWER_CONNECTED, POWER_DISCONNECTED,
        CALL_STARTED, CALL_ENDED, SCREEN_ON, SCREEN_OFF, WIFI_ON, WIFI_OFF, WIFI_CONNECTED,
        WIFI_DISCONNECTED, INTENSIVE_DATA_TRANSFER_ON, INTENSIVE_DATA_TRANSFER_OFF, SIGNIFICANT_MOTION,
        ONE_SHOT, PERIODIC
    }

    /**
     * Starts the runtime monitors. The SDK starts with the device, on DEVICE_BOOT; each monitor
     * then stops as its own code says.
     */
    public static void startMonitors() {
        // ShutdownReceiver is first, so it starts before the others. If one start throws, the
        // monitors after it in the array are never started.
        final EventMonitor[] monitors = {
                ShutdownReceiver.getInstance(), BatteryLowReceiver.getInstance(),
                BatteryOkayReceiver.getInstance(), PowerConnectedReceiver.getInstance(),
                PowerDisconnectedReceiver.getInstance(), PhoneCallStartedReceiver.getInstance(),
                PhoneCallEndedReceiver.getInstance(), ScreenOnReceiver.getInstance(),
                ScreenOffReceiver.getInstance(), WifiOnReceiver.getInstance(), WifiOffReceiver.getInstance(),
                WifiConnectedReceiver.getInstance(), WifiDisconnectedReceiver.getInstance(),
                IntensiveDataTransferOnReceiver.getInstance(), IntensiveDataTransferOffReceiver.getInstance(),
                SignificantMotionListener.getInstance(), SignificantLocationAndTimeChangeReceiver.getInstance()
        };
        for (EventMonitor monitor : monitors) {
            monitor.start();
        }
    }
}
