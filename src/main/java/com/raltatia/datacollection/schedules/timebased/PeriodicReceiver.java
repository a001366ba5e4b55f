/*
 * Raises a PERIODIC event for a named routine each time its repeating alarm broadcast arrives, or
 * when a PeriodicReceiveTask on a Timer calls onReceive. Timers are kept per routine name in a
 * static map guarded by the map's own lock. Alarms are identified by a PendingIntent keyed on the
 * routine name. start and stop do nothing, since instructions drive all work through the static
 * methods.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.PeriodicMonitorInstruction;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.TimeBasedEventMonitor;
import com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver;

import java.util.HashMap;
import java.util.Timer;

public class PeriodicReceiver extends SdkBroadcastReceiver implements TimeBasedEventMonitor {
    private static final String TAG = PeriodicReceiver.class.getSimpleName();
    private static final HashMap<String, Timer> timers = new HashMap<>();
    private static PeriodicReceiver instance;
    public Clock clock = new RealClock();

    @Override
    protected final void handleIntent(Intent intent) {
        String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
        RoutineService.triggerRoutineEvent(ScheduleManager.Event.PERIODIC, routineName);
    }

    public static PeriodicReceiver getInstance() {
        if (instance == null) {
            instance = new PeriodicReceiver();
        }
        return instance;
    }

    public static void putTimer(String routineName, Timer timer) {
        synchronized (timers) {
            // Replaces any Timer already stored for this name; the replaced Timer is not cancelled
            // here and can no longer be reached through cancelTimer.
            timers.put(routineName, timer);
        }
    }

    public static void cancelTimer(String routineName) {
        synchronized (timers) {
            Timer timer = timers.get(routineName);
            // An unknown name does nothing; cancel discards the Timer's scheduled runs and ends
            // its thread.
            if (timer != null) {
                timer.cancel();
                timers.remove(routineName);
            }
        }
    }

    public static Intent createIntent(PeriodicMonitorInstruction instruction) {
        return new Intent(RaltaTiaNdcSdk.context, PeriodicReceiver.class)
                .putExtra("EXTRAS_ROUTINE_NAME", instruction.routineName);
    }

    public static PendingIntent createPendingIntent(PeriodicMonitorInstruction instruction, Intent intent) {
        // The same routine name gives the same request code, so rescheduling replaces the previous
        // repeating alarm instead of adding a second one.
        return PendingIntent.getBroadcast(RaltaTiaNdcSdk.context, instruction.routineName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @VisibleForTesting
    public static void scheduleAlarm(PeriodicMonitorInstruction instruction, Intent intent, long startTimeInMillis) {
        PendingIntent pendingIntent = createPendingIntent(instruction, intent);
        Context context = RaltaTiaNdcSdk.context.getApplicationContext();

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                // Inexact repeating: the system may shift and batch deliveries, first near
                // startTimeInMillis and then about every instruction.interval milliseconds. RTC
                // does not wake the device.
                alarmManager.setInexactRepeating(AlarmManager.RTC, startTimeInMillis, instruction.interval, pendingIntent);
            } catch (SecurityException ignored) {
                // the alarm is left unscheduled
            }
        }
    }

    @Override
    public final void start() {
        // For time based event monitors, should provide an instruction
    }

    @Override
    public final void stop() {
        // For time based event monitors, should provide an instruction
    }
}
