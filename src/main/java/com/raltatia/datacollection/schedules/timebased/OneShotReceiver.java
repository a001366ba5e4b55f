/*
 * Schedules single wall-clock alarms per routine and, when one fires, raises a ONE_SHOT event for
 * the routine named in the intent. createIntent builds the explicit intent carrying the routine
 * name. scheduleAlarm and cancelAlarm wrap that intent in a PendingIntent keyed by the name, so
 * the same instruction and intent must reach both. start and stop do nothing, and all scheduling
 * goes through the static methods.
 */
package com.raltatia.datacollection.schedules.timebased;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.OneShotMonitorInstruction;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.datacollection.schedules.TimeBasedEventMonitor;
import com.raltatia.datacollection.schedules.TimeBasedMonitorInstruction;
import com.raltatia.datacollection.schedules.monitors.SdkBroadcastReceiver;
import com.raltatia.datacollection.utils.PreferenceManager;

import java.util.HashMap;
import java.util.Timer;

public class OneShotReceiver extends SdkBroadcastReceiver implements TimeBasedEventMonitor {
    public Clock clock = new RealClock();
    private static final HashMap<String, Timer> timers = new HashMap<>();

    /**
     * Holder class: the JVM creates the single instance on the first getInstance call, and class
     * initialization runs only once even with concurrent callers.
     */
    private static final class InstanceHolder {
        public static final OneShotReceiver instance = new OneShotReceiver();
    }

    @Override
    protected final void handleIntent(Intent intent) {
        // A missing extra gives a null routine name, which is passed on as it is.
        String routineName = intent.getStringExtra("EXTRAS_ROUTINE_NAME");
        RoutineService.triggerRoutineEvent(ScheduleManager.Event.ONE_SHOT, routineName);
    }

    public static OneShotReceiver getInstance() {
        return InstanceHolder.instance;
    }

    public static Intent createIntent(TimeBasedMonitorInstruction instruction) {
        return new Intent(RaltaTiaNdcSdk.context, OneShotReceiver.class)
                .putExtra("EXTRAS_ROUTINE_NAME", instruction.routineName);
    }

    private static PendingIntent createPendingIntent(TimeBasedMonitorInstruction instruction, Intent intent) {
        // The request code is the routine name's hash code, and FLAG_UPDATE_CURRENT reuses a
        // matching PendingIntent. Scheduling a routine again therefore replaces its pending alarm,
        // and cancelAlarm finds it. Names with equal hash codes share one PendingIntent.
        return PendingIntent.getBroadcast(RaltaTiaNdcSdk.context, instruction.routineName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean hasRun(OneShotMonitorInstruction instruction) {
        // Reads a boolean preference whose key is the routine name itself.
        return PreferenceManager.getBoolean(instruction.routineName);
    }

    @VisibleForTesting
    public static void runRoutine(String routineName) {
        RoutineService.triggerRoutineEvent(ScheduleManager.Event.ONE_SHOT, routineName);
    }

    public static void cancelAlarm(TimeBasedMonitorInstruction instruction, Intent intent) {
        Context context = RaltaTiaNdcSdk.context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent pendingIntent = createPendingIntent(instruction, intent);
            alarmManager.cancel(pendingIntent);
        }
    }

    @VisibleForTesting
    public static void scheduleAlarm(TimeBasedMonitorInstruction instruction, Intent intent, long startTimeInMillis) {
        Context context = RaltaTiaNdcSdk.context.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            PendingIntent pendingIntent = createPendingIntent(instruction, intent);

            try {
                // RTC fires at the given wall-clock time without waking the device; if the device
                // is asleep, the broadcast arrives once it wakes.
                alarmManager.set(AlarmManager.RTC, startTimeInMillis, pendingIntent);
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
