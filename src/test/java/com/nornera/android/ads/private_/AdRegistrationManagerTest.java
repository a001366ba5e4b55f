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
        .put("registration_url", base + "/register?ad=1")
        .put("urls", new JSONArray().put(base + "/missing?ad=1"))));

    assertTrue(manager.register(app()));
    waitFor(() -> manager.registrationStates.get(base + "/missing?ad=1") == RegistrationState.FAILURE
        && manager.registrationStates.get(base + "/register?ad=1") == RegistrationState.REGISTERED);

    assertFalse(manager.register(app()));
    assertEquals(RegistrationState.REGISTERED, manager.registrationStates.get(base + "/register?ad=1"));
    waitFor(() -> count("/missing?ad=1") == 2);
    assertEquals(1, count("/register?ad=1"));
  }

  static int count(String hit) {
    int n = 0;
    for (String h : server().hits()) if (h.equals(hit)) n++;
    return n;
  }
}
