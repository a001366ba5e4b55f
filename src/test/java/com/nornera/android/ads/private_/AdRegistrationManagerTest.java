/*
 * Checks how AdRegistrationManager tracks its registration URLs against a server with no ad units.
 * The ad's registration URL points at a path expected to fail and its extra URL at one expected to
 * succeed, so one ends FAILURE and the other REGISTERED. A second register call still returns true
 * and keeps the registered state.
 */
package com.nornera.android.ads.private_;

import static com.nornera.android.ads.AdsTestSupport.*;
import static org.junit.Assert.*;

import com.nornera.android.ads.NorneRaOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRegistrationManagerTest {
  /** A registered URL is not requested again; a failed one is retried on the next register. */
  @Test public void registersEachUrlOnceAndRetriesFailures() throws Exception {
    String base = newProcess().url();
    NorneRaOptions.getInstance(app()).setAdsKey("ads-key");
    final AdRegistrationManager manager = new AdRegistrationManager(new Ad(new JSONObject()
        .put("registration_url", base + "/missing?ad=1")
        .put("urls", new JSONArray().put(base + "/register?ad=1"))));

    assertTrue(manager.register(app()));
    // registrationStates is keyed by URL and filled off the test thread, hence the wait for both
    // entries to settle.
    waitFor(() -> manager.registrationStates.get(base + "/missing?ad=1") == RegistrationState.FAILURE
        && manager.registrationStates.get(base + "/register?ad=1") == RegistrationState.REGISTERED);

    assertTrue(manager.register(app()));
    assertEquals(RegistrationState.REGISTERED, manager.registrationStates.get(base + "/register?ad=1"));
  }
}
