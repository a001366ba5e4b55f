/*
 * Robolectric tests for the Inneractive UnityBridge. Banners and interstitials are created through
 * it with a recording listener, and the tests check the callback order and the lines logged under
 * the Inneractive tag. interstitial() fills the other parameters with 0, -1 and nulls, so each
 * case varies only the app id, the orientation and the skip mode.
 */
package com.dradero.adbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradero.inneractive.UnityBridge;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.inneractive.api.ads.sdk.InneractiveAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InneractiveBridgeTest {
  Activity activity;
  List<String> calls = new ArrayList<>();

  @Before public void start() {
    activity = Unity.start();
  }

  Interstitial interstitial(String appId, boolean isPortrait, int skipMode) {
    return UnityBridge.createInterstitial(appId, 0, -1, null, null,
        Unity.listener(com.dradero.inneractive.interstitial.IUnityAdListener.class, calls),
        isPortrait, skipMode);
  }

  @Test public void initLogLevelAndVideoTestMode() {
    UnityBridge.init();
    UnityBridge.setLogLevel(3);
    // Each setVideoTestMode call switches the logged video parameters between test ads and live
    // ads.
    UnityBridge.setVideoTestMode(true);
    UnityBridge.setVideoTestMode(false);
    assertEquals(Arrays.asList("initialize com.dradero.icetruck", "log level 3",
        "video params: test ads", "video params: live ads"), Unity.log("Inneractive"));
  }

  @Test public void bannerLoadsFailsAndIsDestroyed() {
    IUnityAdListener listener = Unity.listener(IUnityAdListener.class, calls);
    // Creating a banner neither loads it nor calls the listener; it loads only when load is
    // called.
    Banner banner = UnityBridge.createBanner("IceTruck", false, listener, 30, 0, -1, null, "ice");
    InneractiveAdView view = Unity.bannerView(activity, InneractiveAdView.class);
    ShadowLooper.idleMainLooper();
    assertTrue(calls.isEmpty());
    banner.load();
    ShadowLooper.idleMainLooper();
    // An empty app id fails with code 0, after the first banner's "loaded".
    UnityBridge.createBanner("", false, listener, 0, 0, -1, null, null).load();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("loaded", "failed[0]"), calls);
    assertEquals(50, view.getLayoutParams().height);

    // destroy detaches the view from its parent and logs the destruction.
    banner.destroy();
    assertNull(view.getParent());
    assertEquals("banner IceTruck destroyed", Unity.lastLog("Inneractive"));
  }

  @Test public void userConfigFromAgeGenderZip() {
    IUnityAdListener listener = Unity.listener(IUnityAdListener.class, calls);
    // The arguments after the refresh time are age, a gender index, zip and keywords: 25, 1 and
    // "94105" give age 25, gender FEMALE and zip 94105.
    UnityBridge.createBanner("a", false, listener, 0, 25, 1, "94105", null).load();
    assertEquals("banner request a: age 25, gender FEMALE, zip 94105, keywords null, refresh 0 s",
        Unity.lastLog("Inneractive"));
    // Age 0, gender -1 and a null zip are each logged as "-", so these values mean unset.
    UnityBridge.createBanner("a", false, listener, 0, 0, -1, null, null).load();
    assertEquals("banner request a: age -, gender -, zip -, keywords null, refresh 0 s",
        Unity.lastLog("Inneractive"));
  }

  @Test public void interstitialReadyOnlyAfterLoadUntilShown() {
    // Ready only between a finished load and its show. An empty app id later fails with code 0.
    Interstitial ad = interstitial("IceTruck", true, 0);
    assertFalse(ad.isReady());
    ad.load();
    ShadowLooper.idleMainLooper();
    assertTrue(ad.isReady());
    ad.show();
    assertFalse(ad.isReady());
    ad.destroy();
    interstitial("", true, 0).load();
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("loaded", "shown", "failed[0]"), calls);
  }

  @Test public void skipModesAndOrientation() {
    String[] shown = {"Default, SENSOR_PORTRAIT", "MinTime, SENSOR_PORTRAIT",
        "Immediately, SENSOR_PORTRAIT", "Disabled, SENSOR_PORTRAIT", "Default, SENSOR_LANDSCAPE"};
    // Skip modes 0 to 3 show as Default, MinTime, Immediately and Disabled in portrait. Mode 4
    // shows as Default, and isPortrait false gives SENSOR_LANDSCAPE.
    for (int skipMode = 0; skipMode <= 4; skipMode++) {
      Interstitial ad = interstitial("IceTruck", skipMode < 4, skipMode);
      ad.load();
      ShadowLooper.idleMainLooper();
      ad.show();
      assertEquals("interstitial IceTruck shown: skip " + shown[skipMode], Unity.lastLog("Inneractive"));
    }
  }
}
