/*
 * Robolectric tests for the InMobi UnityBridge. They check the lines it logs under the InMobi tag
 * and the calls that a recording IUnityAdListener receives, in order. Unity.listener records each
 * callback name, with its arguments in brackets when there are any.
 */
package com.dradero.adbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.solrarel.inmobi.IUnityAdListener;
import com.solrarel.inmobi.UnityBridge;
import com.solrarel.inmobi.interstitial.Interstitial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InMobiBridgeTest {
  Activity activity;
  List<String> calls = new ArrayList<>();
  IUnityAdListener listener;

  @Before public void start() {
    activity = Unity.start();
    listener = Unity.listener(IUnityAdListener.class, calls);
  }

  @Test public void initSetsLastKnownLocationWhenThereIsOne() {
    UnityBridge.init("account-1");
    // Without a cached fix, init logs only its package-and-account line and sets no location.
    assertEquals(Arrays.asList("init com.dradero.icetruck, account account-1"), Unity.log("InMobi"));

    LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    Location old = new Location(LocationManager.NETWORK_PROVIDER);
    old.setLatitude(1.0);
    old.setTime(1000);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(48.5);
    fix.setLongitude(11.25);
    fix.setTime(2000);
    // Two providers hold fixes at times 1000 and 2000. init picks the newer GPS fix, so the logged
    // location is 48.5,11.25 and not latitude 1.0.
    shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, old);
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    UnityBridge.init("account-1");
    assertEquals("location 48.5,11.25", Unity.lastLog("InMobi"));
  }

  @Test public void versionAgeGroupGenderLogLevel() {
    assertEquals("stand-in 1.0", UnityBridge.getVersion());
    // Each setter takes an int index into its enum: 2 gives BETWEEN_25_AND_34, 1 gives MALE and 2
    // gives DEBUG.
    UnityBridge.setAgeGroup(2);
    UnityBridge.setGender(1);
    UnityBridge.setLogLevel(2);
    assertEquals(Arrays.asList("age group BETWEEN_25_AND_34", "gender MALE", "log level DEBUG"),
        Unity.log("InMobi"));
  }

  @Test public void bannerAutoLoadsOnlyWhenAsked() {
    // The second argument asks for an immediate load. With it true, one idle delivers
    // onAdLoadSucceeded without any call to load.
    UnityBridge.createBanner(1447912324502L, true, 320, 50, 0, listener);
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("onAdLoadSucceeded"), calls);
    // With it false, nothing loads until load is called, so the list stays at one call.
    UnityBridge.createBanner(1447912324502L, false, 320, 50, 0, listener);
    ShadowLooper.idleMainLooper();
    assertEquals(1, calls.size());
    // Placement id -1 fails with status 0 and a message that names the id.
    UnityBridge.createBanner(-1, false, 320, 50, 0, listener).load();
    ShadowLooper.idleMainLooper();
    assertEquals("onAdLoadFailed[0, invalid placement id -1]", calls.get(1));
  }

  @Test public void bannerAutoRefreshOnlyWithPositiveInterval() {
    // The last argument is the refresh interval in seconds: 30 turns auto refresh on and 0 turns
    // it off.
    UnityBridge.createBanner(5, false, 320, 50, 30, listener).load();
    assertEquals("banner request 5, auto refresh every 30 s", Unity.lastLog("InMobi"));
    UnityBridge.createBanner(5, false, 320, 50, 0, listener).load();
    assertEquals("banner request 5, auto refresh off", Unity.lastLog("InMobi"));
  }

  @Test public void interstitialReadyOnlyAfterLoadUntilShown() {
    // An interstitial is ready only between a finished load and its show. A second show then fails
    // with onAdDisplayFailed.
    Interstitial ad = UnityBridge.createInterstitial(1446377525790L, listener);
    assertFalse(ad.isReady());
    ad.load();
    ShadowLooper.idleMainLooper();
    assertTrue(ad.isReady());
    ad.show();
    assertFalse(ad.isReady());
    ad.show();
    assertEquals(Arrays.asList("onAdReceived", "onAdLoadSucceeded", "onAdWillDisplay", "onAdDisplayed",
        "onAdDisplayFailed"), calls);
  }
}
