/*
 * Tests what the application extension does at app start, depending on the hasConsent flag in the
 * NorneRaDataMonetization preferences. With consent it sends one start command; once that command
 * is delivered, the app key is recorded and the environment starts. Without consent only the
 * options are stored and the location feature is initialized. The flag is written before appStart
 * because the extension reads it while it runs.
 */
package com.nornera.android.location;

import static com.nornera.android.location.LocationTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.nornera.android.location.private_.IdentificationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorneRaStartTest {

  @Test public void startWithConsentStartsTheLocationService() {
    app().getSharedPreferences("NorneRaDataMonetization", 0).edit().putBoolean("hasConsent", true).commit();
    appStart();
    List<Intent> commands = serviceCommands();
    assertEquals(1, commands.size());
    assertEquals("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", commands.get(0).getAction());
    deliver(null, commands.get(0));
    assertEquals("YOUR_INLOCO_APP_KEY", IdentificationStore.getIdentification().getAppKey());
    // The whole log line, key included, is matched, so the tracker's message format is part of the
    // check.
    assertEquals(1, logged("NorneRa.EventTracker", "service_start (key YOUR_INLOCO_APP_KEY)"));
    assertEquals(1, tracked("environment_started"));
  }

  @Test public void startWithoutConsentStoresTheOptionsOnly() {
    appStart();
    assertTrue(serviceCommands().isEmpty());
    InLocoOptions options = InLocoOptions.getInstance(app());
    assertFalse(options.isLocationTrackingEnabled());
    assertFalse(options.isLogEnabled());
    assertEquals("YOUR_INLOCO_APP_KEY", options.getLocationKey());
    assertTrue(com.nornera.android.location.private_.Features.location.isInitialized());
  }
}
