/*
 * Tests the call, Wi-Fi and intensive-data-transfer monitors, where each group of monitors shares
 * a single broadcast receiver. reset runs before and after every test so that no monitor or
 * remembered state leaks between tests. Each test starts its monitors and sends broadcasts through
 * RaltaTiaTests.send so they are delivered at once. It then stops the monitors one at a time to
 * show that the shared receiver keeps working while any user remains. Finally it compares the
 * recorded events and their fields.
 */
package com.raltatia.datacollection.schedules.monitors;

import static com.raltatia.datacollection.RaltaTiaTests.events;
import static com.raltatia.datacollection.RaltaTiaTests.network;
import static com.raltatia.datacollection.RaltaTiaTests.phoneState;
import static com.raltatia.datacollection.RaltaTiaTests.records;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaTests;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityAndCallMonitorsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Runs both before and after each test: the monitors are static singletons, so state is cleared
   * for this test and again for the next one.
   */
  @Before @After public void reset() {
    RaltaTiaTests.reset(app);
  }

  private void send(Intent broadcast) {
    RaltaTiaTests.send(app, broadcast);
  }

  private static Intent wifiState(int state) {
    return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
  }

  @Test public void callStartsInOrOutAndEndsWithItsCause() throws Exception {
    PhoneCallStartedReceiver.getInstance().start();
    PhoneCallEndedReceiver.getInstance().start();
    send(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
    // Ringing followed by off-hook records one call with direction IN.
    send(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
    // A repeated off-hook starts no second call.
    send(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
    // The disconnect cause and message extras are copied into the CALL_ENDED record.
    send(phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        .putExtra("android.telecom.extra.CALL_DISCONNECT_CAUSE", "REMOTE")
        .putExtra("android.telecom.extra.CALL_DISCONNECT_MESSAGE", "hung up"));
    // Off-hook straight from idle, with no ringing first, is recorded as an outgoing call with
    // direction OUT.
    send(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
    // The one phone-state receiver stays registered until both monitors have stopped.
    PhoneCallStartedReceiver.getInstance().stop();
    // The call-ended monitor is still started, so this idle produces the fourth event.
    send(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
    PhoneCallEndedReceiver.getInstance().stop();
    // With both monitors stopped, nothing hears this off-hook and no event is recorded.
    send(phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
    assertEquals(asList("CALL_STARTED", "CALL_ENDED", "CALL_STARTED", "CALL_ENDED"), events());
    JSONArray records = records();
    assertEquals("IN", records.getJSONObject(0).getString("callDirection"));
    assertEquals("REMOTE", records.getJSONObject(1).getString("disconnectCause"));
    assertEquals("hung up", records.getJSONObject(1).getString("disconnectMessage"));
    assertEquals("OUT", records.getJSONObject(2).getString("callDirection"));
  }

  @Test public void wifiOnOffAndConnectionChangesOnly() throws Exception {
    WifiOnReceiver.getInstance().start();
    WifiOffReceiver.getInstance().start();
    WifiConnectedReceiver.getInstance().start();
    WifiDisconnectedReceiver.getInstance().start();
    send(wifiState(WifiManager.WIFI_STATE_ENABLED));
    // DISABLING is ignored; only ENABLED and DISABLED record, stored with wifiOn true and false.
    send(wifiState(WifiManager.WIFI_STATE_DISABLING));
    send(wifiState(WifiManager.WIFI_STATE_DISABLED));
    send(network(NetworkInfo.State.CONNECTED));
    // A second CONNECTED in a row is not a change and records nothing.
    send(network(NetworkInfo.State.CONNECTED));
    send(network(NetworkInfo.State.DISCONNECTED));
    // The four monitors share one receiver: it stays registered until the last of them stops.
    WifiOnReceiver.getInstance().stop();
    // The connected monitor is still started, so this produces the last WIFI_CONNECTED.
    send(network(NetworkInfo.State.CONNECTED));
    WifiOffReceiver.getInstance().stop();
    WifiConnectedReceiver.getInstance().stop();
    WifiDisconnectedReceiver.getInstance().stop();
    // All four monitors are stopped, so this ENABLED records nothing.
    send(wifiState(WifiManager.WIFI_STATE_ENABLED));
    assertEquals(asList("WIFI_ON", "WIFI_OFF", "WIFI_CONNECTED", "WIFI_DISCONNECTED", "WIFI_CONNECTED"), events());
    assertTrue(records().getJSONObject(0).getBoolean("wifiOn"));
    assertFalse(records().getJSONObject(1).getBoolean("wifiOn"));
  }

  @Test public void intensiveDataTransferOnAndOff() throws Exception {
    IntensiveDataTransferOnReceiver.getInstance().start();
    IntensiveDataTransferOffReceiver.getInstance().start();
    send(new Intent("com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON"));
    // isTransferActive follows the last ON or OFF broadcast that was received.
    assertTrue(IntensiveDataTransferReceiver.isTransferActive());
    send(new Intent("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF"));
    assertFalse(IntensiveDataTransferReceiver.isTransferActive());
    // The shared receiver stays registered until both monitors have stopped.
    IntensiveDataTransferOffReceiver.getInstance().stop();
    // The ON monitor still holds the receiver, so this ON is recorded and sets the flag.
    send(new Intent("com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON"));
    IntensiveDataTransferOnReceiver.getInstance().stop();
    // Nothing is listening any more, so the flag stays true after this OFF.
    send(new Intent("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF"));
    assertEquals(asList("INTENSIVE_DATA_TRANSFER_ON", "INTENSIVE_DATA_TRANSFER_OFF", "INTENSIVE_DATA_TRANSFER_ON"), events());
    assertTrue(IntensiveDataTransferReceiver.isTransferActive());
  }
}
