package com.nornera.android.ads;

import static com.nornera.android.ads.AdsTestSupport.*;
import static org.junit.Assert.*;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.location.InLocoOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {
  @Test public void startsOnFirstUseWithTheAdsKey() throws Exception {
    org.robolectric.shadows.ShadowLog.stream = System.out;
    newProcess("unit");
    NorneRaOptions.getInstance(app()).setAdsKey("ads-key-1");
    assertEquals("ads-key-1", InLocoOptions.getInstance(app()).getLocationKey());

    ServiceLocator.getNotificationAdManager();
    assertTrue(AdsModules.sdkModule.isEnabled());
    assertTrue(waitForHit("/events?name=start").contains("app_id=ads-key-1"));
    assertTrue(waitForHit("/config").contains("app_id=ads-key-1"));
    waitFor(() -> AdsModules.sdkModule.isInitialized());
  }
}
