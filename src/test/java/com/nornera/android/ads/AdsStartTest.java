/*
 * Checks how the ads SDK starts in a fresh process. With an ads key set, the first lookup of the
 * notification ad manager enables the SDK module, stores a configuration holding that key and ends
 * initialized. Without a key, the module disables itself and refuses to enable notification ads,
 * logging why each time.
 */
package com.nornera.android.ads;

import static com.nornera.android.ads.AdsTestSupport.*;
import static org.junit.Assert.*;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.location.InLocoOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsStartTest {
  @Test public void startsOnFirstUseWithTheAdsKey() throws Exception {
    newProcess("unit");
    NorneRaOptions.getInstance(app()).setAdsKey("ads-key-1");
    // The location options are expected to report the ads key as their location key, because no
    // location key was set.
    assertEquals("ads-key-1", InLocoOptions.getInstance(app()).getLocationKey());

    ServiceLocator.getNotificationAdManager();
    assertTrue(AdsModules.sdkModule.isEnabled());
    waitFor(() -> app().getSharedPreferences("com.nornera.android.ads.Configuration", 0)
        .getString("configuration", "").contains("ads-key-1"));
    waitFor(() -> AdsModules.sdkModule.isInitialized());
  }

  @Test public void withoutAdsKeyItDisablesItselfAndRefusesNotificationAds() throws Exception {
    newProcess("unit");
    NotificationAdManager manager = ServiceLocator.getNotificationAdManager();
    assertFalse(AdsModules.sdkModule.isEnabled());
    assertTrue(logged("Ad init without id or secret"));

    // The refusal is decided on the SDK's background thread, so drainBackground must run before
    // the state and the log are checked.
    manager.setNotificationAdEnabled(Robolectric.buildActivity(com.unity3d.player.UnityPlayerActivity.class).setup().get(), true);
    drainBackground();
    assertFalse(manager.isNotificationAdEnabled(app()));
    assertTrue(logged("You must register your application"));
  }
}
