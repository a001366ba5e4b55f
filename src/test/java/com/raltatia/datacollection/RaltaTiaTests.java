/*
 * Shared setup and readers for the RaltaTia monitor tests. reset points the SDK at the test
 * context and returns every monitor to stopped, because their singletons and static flags survive
 * from one test to the next. send broadcasts an intent and drains the main looper, so receivers
 * have run before the test asserts. records and events read back what the routines stored as a
 * JSON array in the SDK's preferences. phoneState and network build the broadcasts that the call
 * and Wi-Fi receivers handle.
 */
package com.raltatia.datacollection;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferOffReceiver;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferOnReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneCallEndedReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneCallStartedReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneStateReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOffReceiver;
import com.raltatia.datacollection.schedules.monitors.ScreenOnReceiver;
import com.raltatia.datacollection.schedules.monitors.ShutdownReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiChangeReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiOffReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiOnReceiver;
import com.raltatia.datacollection.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Shared by the RaltaTia tests; the monitors keep their state in statics from test to test. */
public final class RaltaTiaTests {
  /**
   * Makes context the SDK's context, with every monitor stopped, no call, Wi-Fi off the network and
   * empty preferences.
   */
  public static void reset(Context context) {
    // Set first, before the monitors and preferences below are touched.
    RaltaTiaNdcSdk.context = context;
    // These unregister straight from the context: a registration of an earlier test is forgotten.
    for (Class<?> receiver : new Class<?>[] {ScreenOnReceiver.class, ScreenOffReceiver.class, ShutdownReceiver.class}) {
      ReflectionHelpers.setStaticField(receiver, "registered", false);
    }
    EventMonitor[] monitors = {BatteryLowReceiver.getInstance(), BatteryOkayReceiver.getInstance(),
        PowerConnectedReceiver.getInstance(), PowerDisconnectedReceiver.getInstance(),
        PhoneCallStartedReceiver.getInstance(), PhoneCallEndedReceiver.getInstance(), WifiOnReceiver.getInstance(),
        WifiOffReceiver.getInstance(), WifiConnectedReceiver.getInstance(), WifiDisconnectedReceiver.getInstance(),
        IntensiveDataTransferOnReceiver.getInstance(), IntensiveDataTransferOffReceiver.getInstance()};
    // Stopping each monitor lets its receiver be unregistered. A receiver shared by several
    // monitors goes only once all of them have stopped.
    for (EventMonitor monitor : monitors) monitor.stop();
    // An idle phone state and a disconnected Wi-Fi network reset the last state the shared
    // receivers remember, so a test's first broadcast counts as a change.
    PhoneStateReceiver.getInstance().onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
    WifiChangeReceiver.getInstance().onReceive(context, network(NetworkInfo.State.DISCONNECTED));
    // Uses commit so the clear is written before the test reads any records.
    PreferenceManager.getSharedPreferences().edit().clear().commit();
  }

  public static void send(Context context, Intent broadcast) {
    context.sendBroadcast(broadcast);
    // sendBroadcast only queues delivery on the main looper; idling the looper runs the receivers
    // now.
    ShadowLooper.idleMainLooper();
  }

  public static Intent phoneState(String state) {
    return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
  }

  public static Intent network(NetworkInfo.State state) {
    // Builds an available Wi-Fi NetworkInfo with no detailed state, subtype 0 and the given state.
    NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
    return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
  }

  /** What the routines recorded, oldest first. */
  public static JSONArray records() throws JSONException {
    // A missing key reads as "[]", so a test with no records gets an empty array.
    return new JSONArray(PreferenceManager.getSharedPreferences().getString(RoutineService.RECORDS, "[]"));
  }

  /** The recorded events, each as "EVENT" or "EVENT routine". */
  public static List<String> events() throws JSONException {
    JSONArray records = records();
    List<String> events = new ArrayList<>();
    for (int i = 0; i < records.length(); i++) {
      // optString gives "" for a missing routine, which leaves the event bare. For example, an
      // entry with event ONE_SHOT and routine report becomes "ONE_SHOT report".
      String routine = records.getJSONObject(i).optString("routine");
      events.add(records.getJSONObject(i).getString("event") + (routine.isEmpty() ? "" : " " + routine));
    }
    return events;
  }
}
