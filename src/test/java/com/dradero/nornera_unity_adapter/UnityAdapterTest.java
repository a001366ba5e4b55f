/*
 * Tests that the NorneRa adapter listeners, BannerListener and InterstitialListener, pass ad
 * events to objects like the ones the game's C# side supplies. Each test starts a new simulated
 * process with two known ad units and an ads key, then opens the Unity launcher activity.
 * Listeners append short strings to the unity list. Tests poll that list with AdsTestSupport's
 * waitFor, then assert on its exact contents and on the SDK's impression log.
 */
package com.dradero.nornera_unity_adapter;

import static com.nornera.android.ads.AdsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityAdapterTest {
  /**
   * Wrapped as a synchronized list, so it can be appended to from any thread while the test polls
   * it.
   */
  final List<String> unity = Collections.synchronizedList(new ArrayList<String>());
  Activity activity;

  @Before public void setUp() throws Exception {
    // Only "banner-unit" and "interstitial-unit" have ads, so any other unit should get NO_FILL.
    // The ads key must be set before a load.
    newProcess("banner-unit", "interstitial-unit");
    NorneRaOptions.getInstance(app()).setAdsKey("ads-key");
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
  }

  static AdRequest request(String unit) {
    AdRequest request = new AdRequest();
    request.setAdUnitId(unit);
    return request;
  }

  /** What the game's C# listener (an AndroidJavaProxy) would get. */
  AdViewListenerInterface bannerProxy() {
    // Errors keep their text after "error ", so a test can assert on the exact message.
    return new AdViewListenerInterface() {
      @Override public void onAdViewReady(AdView adView) { unity.add("ready"); }
      @Override public void onAdError(AdView adView, String error) { unity.add("error " + error); }
      @Override public void onAdLeftApplication(AdView adView) { unity.add("left"); }
    };
  }

  AdView banner(String unit) {
    AdView adView = new AdView(activity);
    adView.setAdListener(new BannerListener(bannerProxy()));
    // The view is attached to the content before loading. It is then expected to render a WebView
    // as its first child.
    activity.addContentView(adView, new ViewGroup.LayoutParams(320, 50));
    adView.loadAd(request(unit));
    return adView;
  }

  @Test public void bannerShowsItsAdAndTellsUnityItIsReady() throws Exception {
    AdView adView = banner("banner-unit");
    waitFor(() -> !unity.isEmpty());
    // Exactly one call is expected, with no error or leave-application call beside it.
    assertEquals("[ready]", unity.toString());
    WebView web = (WebView) adView.getChildAt(0);
    // The banner page's HTML has to include the text served for this unit.
    assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ice cream for banner-unit"));
    // The test finishes only after the SDK logs that the impression was registered.
    waitFor(() -> logged("Ad impression registered at"));
  }

  @Test public void bannerErrorReachesUnityAsText() throws Exception {
    banner("unknown-unit");
    waitFor(() -> !unity.isEmpty());
    // The error text reaches Unity exactly as the SDK gives it, error code first.
    assertEquals("[error NO_FILL: no ad is available for this ad unit]", unity.toString());
  }

  @Test public void interstitialIsReadyThenOpensAndCloses() throws Exception {
    InterstitialAd ad = new InterstitialAd(activity);
    ad.setInterstitialAdListener(new InterstitialListener(new InterstitialListenerInterface() {
      @Override public void onAdReady(InterstitialAd ad) { unity.add("ready"); }
      @Override public void onAdError(InterstitialAd ad, String error) { unity.add("error " + error); }
      @Override public void onAdOpened(InterstitialAd ad) { unity.add("opened"); }
      @Override public void onAdClosed(InterstitialAd ad) { unity.add("closed"); }
      @Override public void onAdLeftApplication(InterstitialAd ad) { unity.add("left"); }
    }));
    ad.loadAd(request("interstitial-unit"));
    waitFor(() -> !unity.isEmpty());
    // show() only records the AdActivity start. The test builds that activity itself from the
    // recorded intent.
    ad.show();
    Intent screen = shadowOf(app()).getNextStartedActivity();
    ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, screen).setup();
    // "opened" must be reported by the time the ad screen's setup ends.
    assertEquals("[ready, opened]", unity.toString());
    ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    // Child 1 of the ad screen's root is the close control. "closed" is expected once the
    // lifecycle has ended.
    root.getChildAt(1).performClick();
    controller.pause().stop().destroy();
    assertEquals("[ready, opened, closed]", unity.toString());
    waitFor(() -> logged("Ad impression registered at"));
  }
}
