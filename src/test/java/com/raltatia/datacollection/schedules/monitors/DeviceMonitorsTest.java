/*
 * Tests the device-level monitors: boot and shutdown with the stored shutdown flag, the install
 * referrer, battery and power events, the screen receivers, and the significant-motion trigger
 * listener. Broadcasts go through RaltaTiaTests.send, so receivers have run before each assertion.
 * reset, run before and after each test, stops every monitor. The motion test installs a shadow of
 * the system sensor manager that counts trigger requests, because Robolectric never delivers
 * trigger events and the listener has to be called by hand.
 */
package com.raltatia.datacollection.schedules.monitors;

import static com.raltatia.datacollection.RaltaTiaTests.events;
import static com.raltatia.datacollection.RaltaTiaTests.records;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;

import com.raltatia.datacollection.RaltaTiaTests;
import com.raltatia.datacollection.measurements.invariable.AccountingFields;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceMonitorsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before @After public void reset() {
    RaltaTiaTests.reset(app);
  }

  private void send(String action) {
    RaltaTiaTests.send(app, new Intent(action));
  }

  @Test public void bootClearsShutdownFlagAndStartsMonitors() throws Exception {
    PreferenceManager.setDeviceShutdown(true);
    // No battery monitor runs before boot, so this battery-low records nothing.
    send(Intent.ACTION_BATTERY_LOW);
    // Boot clears device_shutdown, records DEVICE_BOOT and starts the monitors, which is why the
    // second battery-low is recorded.
    send(Intent.ACTION_BOOT_COMPLETED);
    assertFalse(PreferenceManager.getBoolean("device_shutdown"));
    send(Intent.ACTION_BATTERY_LOW);
    // Shutdown sets the flag again and records DEVICE_SHUTDOWN.
    send(Intent.ACTION_SHUTDOWN);
    assertTrue(PreferenceManager.getBoolean("device_shutdown"));
    assertEquals(asList("DEVICE_BOOT", "BATTERY_LOW", "DEVICE_SHUTDOWN"), events());
  }

  @Test public void installReferrerIsStored() {
    // No monitor is started first; the referrer extra is still stored under
    // AccountingFields.INSTALL_REFERRER.
    RaltaTiaTests.send(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
    assertEquals("utm_source=ads",
        PreferenceManager.getSharedPreferences().getString(AccountingFields.INSTALL_REFERRER, null));
  }

  @Test public void batteryAndPowerRaiseTheirEventsWhileStarted() throws Exception {
    EventMonitor[] monitors = {BatteryLowReceiver.getInstance(), BatteryOkayReceiver.getInstance(),
        PowerConnectedReceiver.getInstance(), PowerDisconnectedReceiver.getInstance()};
    for (EventMonitor monitor : monitors) {
      monitor.start();
      // Each monitor is started twice, yet each broadcast is recorded once, so a repeated start
      // does not double the events.
      monitor.start();
    }
    send(Intent.ACTION_BATTERY_LOW);
    send(Intent.ACTION_BATTERY_OKAY);
    send(Intent.ACTION_POWER_CONNECTED);
    send(Intent.ACTION_POWER_DISCONNECTED);
    for (EventMonitor monitor : monitors) monitor.stop();
    // After the stops, this battery-low records nothing.
    send(Intent.ACTION_BATTERY_LOW);
    assertEquals(asList("BATTERY_LOW", "BATTERY_OKAY", "POWER_CONNECTED", "POWER_DISCONNECTED"), events());
  }

  @Test public void screenOnFiresOncePerStartScreenOffEachTime() throws Exception {
    ScreenOnReceiver.getInstance().start();
    ScreenOffReceiver.getInstance().start();
    send(Intent.ACTION_SCREEN_ON);
    send(Intent.ACTION_SCREEN_OFF);
    // ScreenOn records only the first screen-on after each start, while ScreenOff records every
    // screen-off. This second screen-on is dropped until start is called again.
    send(Intent.ACTION_SCREEN_ON);
    send(Intent.ACTION_SCREEN_OFF);
    ScreenOnReceiver.getInstance().start();
    send(Intent.ACTION_SCREEN_ON);
    assertEquals(asList("SCREEN_ON", "SCREEN_OFF", "SCREEN_OFF", "SCREEN_ON"), events());
    assertTrue(records().getJSONObject(0).getBoolean("screenOn"));
    assertFalse(records().getJSONObject(1).getBoolean("screenOn"));
  }

  /** Counts the trigger-sensor requests, which Robolectric cannot arm. */
  @Implements(className = "android.hardware.SystemSensorManager")
  public static class TriggerRequests extends ShadowSensorManager {
    /**
     * Static so the test can read the count from the shadow instance that Robolectric creates.
     */
    static int count;

    @Implementation protected boolean requestTriggerSensorImpl(TriggerEventListener listener, Sensor sensor) {
      count++;
      // Reports the request as accepted without arming anything.
      return true;
    }
  }

  @Config(shadows = TriggerRequests.class)
  @Test public void significantMotionTriggerRaisesItsEventAndRearms() throws Exception {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
    SignificantMotionListener listener = SignificantMotionListener.getInstance();
    // With the cached manager cleared, start looks the manager up again and gets this test's one,
    // which has the sensor and the counting shadow.
    ReflectionHelpers.setField(listener, "sensorManager", null); // one of an earlier test is cached
    listener.start();
    // Robolectric has no trigger-sensor events: the listener that start() requested is called here.
    TriggerEventListener trigger = ReflectionHelpers.getField(listener, "triggerListener");
    // Zeroed after start's own request, so only the request made from onTrigger is counted.
    TriggerRequests.count = 0;
    // The null event shows the listener does not need the event's data to record and re-arm.
    trigger.onTrigger(null);
    listener.stop();
    assertEquals(asList("SIGNIFICANT_MOTION"), events());
    assertEquals("armed again for the next motion", 1, TriggerRequests.count);
  }
}
