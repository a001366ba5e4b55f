/*
 * Tests the one-shot and periodic alarm receivers against Robolectric's alarm manager: scheduling,
 * rescheduling, cancelling and firing alarms, and the events the routines record when an alarm
 * fires. The periodic test also drives a real java.util.Timer registered with PeriodicReceiver. It
 * polls the records until three runs appear, then checks that cancelTimer stops any further runs.
 */
package com.raltatia.datacollection.schedules.timebased;

import static com.raltatia.datacollection.RaltaTiaTests.events;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.raltatia.datacollection.RaltaTiaTests;
import com.raltatia.datacollection.schedules.OneShotMonitorInstruction;
import com.raltatia.datacollection.schedules.PeriodicMonitorInstruction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Timer;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiversTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

  @Before @After public void reset() {
    RaltaTiaTests.reset(app);
  }

  private void fire(ScheduledAlarm alarm) {
    alarms.fireAlarm(alarm);
    // fireAlarm delivers the alarm's broadcast; idling the main looper lets the receiver record
    // before the test checks.
    ShadowLooper.idleMainLooper();
  }

  @Test public void oneShotAlarmRunsItsRoutineOnceAndCancels() throws Exception {
    OneShotMonitorInstruction report = new OneShotMonitorInstruction("report");
    OneShotReceiver.scheduleAlarm(report, OneShotReceiver.createIntent(report), 5000L);
    // Scheduling the same instruction again replaces the alarm, so only one remains, an RTC alarm
    // at the later 9000 ms.
    OneShotReceiver.scheduleAlarm(report, OneShotReceiver.createIntent(report), 9000L);
    assertEquals(1, alarms.getScheduledAlarms().size());
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC, alarm.type);
    assertEquals(9000L, alarm.triggerAtTime);
    assertFalse(OneShotReceiver.hasRun(report));
    fire(alarm);
    assertTrue(OneShotReceiver.hasRun(report));
    assertEquals(asList("ONE_SHOT report"), events());

    OneShotMonitorInstruction other = new OneShotMonitorInstruction("other");
    OneShotReceiver.scheduleAlarm(other, OneShotReceiver.createIntent(other), 5000L);
    // Cancelling with a freshly built intent for the same instruction still removes the alarm.
    OneShotReceiver.cancelAlarm(other, OneShotReceiver.createIntent(other));
    assertEquals(0, alarms.getScheduledAlarms().size());
    assertFalse(OneShotReceiver.hasRun(other));
  }

  @Test public void periodicAlarmRepeatsAndTimerRunsUntilCancelled() throws Exception {
    PeriodicMonitorInstruction sync = new PeriodicMonitorInstruction("sync", 900000L);
    Intent intent = PeriodicReceiver.createIntent(sync);
    PeriodicReceiver.scheduleAlarm(sync, intent, 1000L);
    ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    // The repeat interval comes from the instruction's 900000 ms, not from the 1000 ms first
    // trigger.
    assertEquals(900000L, alarm.interval);
    fire(alarm);
    assertEquals(asList("PERIODIC sync"), events());

    Timer timer = new Timer();
    // Runs the task at once and then every 10 ms on the Timer's own thread, so the test polls with
    // sleeps instead of idling a looper.
    timer.schedule(new PeriodicReceiveTask(PeriodicReceiver.getInstance(), intent), 0, 10);
    PeriodicReceiver.putTimer("sync", timer);
    long deadline = SystemClock.uptimeMillis() + 10000;
    while (events().size() < 3 && SystemClock.uptimeMillis() < deadline) Thread.sleep(10);
    PeriodicReceiver.cancelTimer("sync");
    // The pause lets a run still in progress at cancel time finish before the count is taken.
    Thread.sleep(50);
    int runs = events().size();
    assertTrue(runs >= 3);
    Thread.sleep(100);
    // Another 100 ms would fit about ten runs at the 10 ms period; no new record shows the timer
    // was cancelled.
    assertEquals(runs, events().size());
  }
}
