package com.nornera.android.location;

import static com.nornera.android.location.LocationTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.dradero.nornera_data_monetization.NorneraDataMonetizationApplicationExtension;
import com.nornera.android.location.private_.IdentificationStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorneRaStartTest {
  @Before public void setUp() {
    idle();
    serviceCommands();
  }

  @Test public void startWithConsentStartsTheLocationService() {
    app().getSharedPreferences("NorneRaDataMonetization", 0).edit().putBoolean("hasConsent", true).commit();
    newProcess();
    new NorneraDataMonetizationApplicationExtension().onCreatePostSuper(app());
    idle();
    List<Intent> commands = serviceCommands();
    assertEquals(1, commands.size());
    assertEquals("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", commands.get(0).getAction());
    deliver(null, commands.get(0));
    assertEquals("YOUR_INLOCO_APP_KEY", IdentificationStore.getIdentification().getAppKey());
    assertTrue(logged("NorneRa.EventTracker", "service_start (key YOUR_INLOCO_APP_KEY)"));
    assertTrue(logged("NorneRa.EventTracker", "environment_started"));
  }
}
