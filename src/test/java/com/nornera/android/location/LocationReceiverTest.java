package com.nornera.android.location;

import static com.nornera.android.location.LocationTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nornera.android.location.geofencing.GeofenceManager;
import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.geofencing.SimpleGeofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationReceiverTest {
  static final String N = "com.nornera.android.";

  @Before public void setUp() {
    appStart();
    InLocoOptions.getInstance(app()).setLocationTrackingEnabled(true);
    serviceCommands();
  }

  /** Sends the broadcast as the device would and returns the actions of the service commands it led to. */
  private List<String> broadcast(Intent intent) {
    app().sendBroadcast(intent);
    idle();
    List<String> actions = new ArrayList<>();
    for (Intent command : serviceCommands()) actions.add(command.getAction());
    return actions;
  }

  @Test public void eachActionGoesToTheServiceAndTheAlarmsAreRecorded() {
    String[] actions = {Intent.ACTION_BOOT_COMPLETED, N + "EPLJPPKMG2OYJ4BQ02QA", N + "54FM7HTHP1NYW6PJZNZR",
        N + "7RHBYSNYKBV98AM26NCW", N + "OA2HSMW8HPZXK5Q6RNIW", Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY,
        Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED, N + "YX7U1M9MF8KLAKRJMY7A",
        N + "TZFJN0TP8SSVZ739B3I5", N + "location.MSY0AJP77I4S62CTELCR"};
    for (String action : actions) assertEquals(Arrays.asList(action), broadcast(new Intent(action)));
    SharedPreferences history = app().getSharedPreferences(N + "location.actions", Context.MODE_PRIVATE);
    assertEquals(6, history.getAll().size());
    for (int i : new int[] {1, 2, 3, 9, 10, 11}) assertTrue(history.contains(actions[i]));
  }

  @Test public void airplaneModeOnAlsoDisablesAndOnlyAProximityExitCounts() {
    String airplane = Intent.ACTION_AIRPLANE_MODE_CHANGED;
    assertEquals(Arrays.asList(airplane, N + "location.WOWU9PITIJ3GUZ4438X0"),
        broadcast(new Intent(airplane).putExtra("state", true)));
    assertEquals(Arrays.asList(airplane), broadcast(new Intent(airplane).putExtra("state", false)));

    String proximity = N + "QM7IBLWF3JWKRO7PWOZB";
    assertEquals(Arrays.asList(proximity), broadcast(new Intent(proximity).putExtra("entering", false)));
    assertTrue(broadcast(new Intent(proximity).putExtra("entering", true)).isEmpty());
    assertTrue(broadcast(new Intent(proximity)).isEmpty());
  }

  @Test public void nothingGoesOnWithTrackingOffOrBeforeInit() {
    InLocoOptions.getInstance(app()).setLocationTrackingEnabled(false);
    assertTrue(broadcast(new Intent(Intent.ACTION_BATTERY_LOW)).isEmpty());
    InLocoOptions.getInstance(app()).setLocationTrackingEnabled(true);
    newProcess();
    assertTrue(broadcast(new Intent(Intent.ACTION_BATTERY_LOW)).isEmpty());
  }

  public static class PushListener implements GeofencingEventsListener {
    static final List<String> events = new ArrayList<>();

    @Override public void onGeofenceEvent(Context context, int transition, Collection<SimpleGeofence> geofences) {
      for (SimpleGeofence g : geofences) events.add(transition + " " + g.type + " " + g.category);
    }
  }

  @Test public void registeredListenersGetTheGeofenceEventsOfTheirCategory() {
    PushListener.events.clear();
    InLocoPrivate.Geofencing.registerListener(app(), PushListener.class, "push");
    Intent event = new Intent(N + "EPLJPPKMG2OYJ4BQ02QA").putExtra(GeofenceManager.EXTRA_TRANSITION, 1 | 4)
        .putExtra(GeofenceManager.EXTRA_GEOFENCES,
            new ArrayList<>(Arrays.asList(new SimpleGeofence(1, "push"), new SimpleGeofence(1, "retail"))));
    app().sendBroadcast(event);
    idle();
    deliver(null, serviceCommands().get(0));
    assertEquals(Arrays.asList("5 1 push"), PushListener.events);
    assertTrue(InLocoPrivate.Geofencing.containsEnterTransition(5));
    assertTrue(InLocoPrivate.Geofencing.containsDwellTransition(5));
    assertFalse(InLocoPrivate.Geofencing.containsPollingTransition(5));

    InLocoPrivate.Geofencing.unregisterListener(app(), "push");
    app().sendBroadcast(event);
    idle();
    deliver(null, serviceCommands().get(0));
    assertEquals(1, PushListener.events.size());
  }
}
