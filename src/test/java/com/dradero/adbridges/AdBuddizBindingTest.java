/*
 * Robolectric tests for the AdBuddiz interstitial and rewarded-video Unity bindings. They check
 * the messages the bindings send, in order, read back by tag through the test helper Unity. Both
 * bindings share one publisher key: the rewarded test sets the key on the interstitial binding,
 * and the video binding's fetch follows it.
 */
package com.dradero.adbridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoUnityBinding;
import com.purplebrain.adbuddiz.sdk.AdBuddizUnityBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdBuddizBindingTest {
  @Before public void start() {
    Unity.start();
  }

  @Test public void interstitialCallbacksReachAdBuddizManager() {
    AdBuddizUnityBinding binding = new AdBuddizUnityBinding();
    // An empty publisher key makes cacheAds fail with MISSING_PUBLISHER_KEY, which is the first
    // expected message.
    binding.setPublisherKey("");
    binding.cacheAds();
    Unity.log("Unity");
    binding.setPublisherKey("TEST_PUBLISHER_KEY");
    binding.cacheAds();
    Unity.log("Unity");
    // With a key set, an ad is ready both with no placement and with a named one, but not with an
    // empty placement name.
    assertTrue(binding.isReadyToShowAd());
    assertTrue(binding.isReadyToShowAd("Level end"));
    assertFalse(binding.isReadyToShowAd(""));
    // The first show succeeds and the second fails with NO_MORE_AVAILABLE_ADS, so one cache serves
    // one show.
    binding.showAd();
    Unity.log("Unity");
    binding.showAd("Level end");
    assertEquals(Arrays.asList("AdBuddizManager.OnDidFailToShowAd(MISSING_PUBLISHER_KEY)",
        "AdBuddizManager.OnDidCacheAd()", "AdBuddizManager.OnDidShowAd()",
        "AdBuddizManager.OnDidFailToShowAd(NO_MORE_AVAILABLE_ADS)"), Unity.log("Unity"));
  }

  @Test public void setLogLevelTakesExactNamesOnly() {
    AdBuddizUnityBinding binding = new AdBuddizUnityBinding();
    // Only the exact names Info, Error and Silent are logged. Lowercase "info" and null are
    // ignored without throwing.
    for (String level : new String[] {"Info", "Error", "Silent", "info", null}) {
      binding.setLogLevel(level);
    }
    binding.setTestModeActive();
    assertEquals(Arrays.asList("log level Info", "log level Error", "log level Silent",
        "test mode active"), Unity.log("AdBuddiz"));
    // toastNative shows an Android toast, and logNative writes under the AdBuddizSDK tag.
    binding.toastNative("Ad closed");
    binding.logNative("native line");
    assertEquals("Ad closed", ShadowToast.getTextOfLatestToast());
    assertEquals("native line", Unity.lastLog("AdBuddizSDK"));
  }

  @Test public void rewardedVideoCallbacksReachItsManager() {
    AdBuddizUnityBinding interstitial = new AdBuddizUnityBinding();
    AdBuddizRewardedVideoUnityBinding video = new AdBuddizRewardedVideoUnityBinding();
    interstitial.setPublisherKey("");
    video.fetch();
    Unity.log("Unity");
    assertFalse(video.isReadyToShow());
    // The key is set on the interstitial binding, yet the video fetch that follows succeeds, so
    // both bindings read one shared key.
    interstitial.setPublisherKey("TEST_PUBLISHER_KEY");
    video.setUserId("player-7");
    video.fetch();
    Unity.log("Unity");
    assertTrue(video.isReadyToShow());
    // As with interstitials, one fetch allows one completed show, and the second show fails.
    video.show();
    Unity.log("Unity");
    video.show();
    assertEquals(Arrays.asList("AdBuddizRewardedVideoManager.OnDidFail(MISSING_PUBLISHER_KEY)",
        "AdBuddizRewardedVideoManager.OnDidFetch()", "AdBuddizRewardedVideoManager.OnDidComplete()",
        "AdBuddizRewardedVideoManager.OnDidFail(NO_MORE_AVAILABLE_ADS)"), Unity.log("Unity"));
  }
}
