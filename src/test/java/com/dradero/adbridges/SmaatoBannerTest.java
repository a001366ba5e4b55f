/*
 * Tests for the Smaato banner bridge, run under Robolectric inside the Unity launcher activity.
 * Each test builds Banner objects whose listener is a recording proxy from Unity.listener, and all
 * tests share the calls list. Callbacks are posted to the main looper, so a test idles the looper
 * before it checks calls. The last test checks the wrappers through the request line that load()
 * logs under the "Smaato" tag.
 */
package com.dradero.adbridges;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.dradero.smaato.IUnitySmaatoListener;
import com.dradero.smaato.banner.Banner;
import com.smaato.soma.BannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmaatoBannerTest {
  /**
   * The launcher, created fresh for each test by start(), and the parent of every Banner built
   * here.
   */
  Activity activity;
  /**
   * The Unity-side calls in the order they arrived, such as "onNoFill" or
   * "onBannerLoadFailed[UNKNOWN_PUBLISHER_ID]", shared by every banner in a test.
   */
  List<String> calls = new ArrayList<>();

  @Before public void start() {
    activity = Unity.start();
  }

  /**
   * The booleans, the null and the listener are the same for every banner, so only the ids and the
   * dimension change between tests.
   */
  Banner banner(int publisherId, int adSpaceId, int adDimension) {
    return new Banner(activity, publisherId, adSpaceId, true, adDimension, true, null,
        Unity.listener(IUnitySmaatoListener.class, calls));
  }

  @Test public void bannerHiddenUntilShownAndLoads() {
    // Dimension 1 is expected to give a 300x250 view, and the view must start as GONE.
    Banner banner = banner(1100042525, 130626426, 1);
    BannerView view = Unity.bannerView(activity, BannerView.class);
    assertEquals(View.GONE, view.getVisibility());
    assertEquals(300, view.getLayoutParams().width);
    assertEquals(250, view.getLayoutParams().height);
    // Construction alone posts a callback, so the first onBannerReady comes from here, before
    // load().
    ShadowLooper.idleMainLooper();
    banner.setVisibility(true);
    assertEquals(View.VISIBLE, view.getVisibility());
    banner.load();
    ShadowLooper.idleMainLooper();
    // There are two readies: one from construction and one from load().
    assertEquals(Arrays.asList("onBannerReady", "onBannerReady"), calls);
  }

  @Test public void readyNoFillOrFailedWithErrorText() {
    // Each construction reports once. Publisher 1 with ad space 2 is ready, ad space 0 gives no
    // fill, and publisher 0 fails with the error text shown in brackets.
    banner(1, 2, 0);
    banner(1, 0, 0);
    banner(0, 2, 0);
    ShadowLooper.idleMainLooper();
    assertEquals(Arrays.asList("onBannerReady", "onNoFill", "onBannerLoadFailed[UNKNOWN_PUBLISHER_ID]"),
        calls);
  }

  @Test public void wrappersReachTheView() {
    Banner banner = banner(1, 2, 3);
    banner.setAutoReloadEnabled(true);
    banner.setAutoReloadFrequency(60);
    banner.setKeywordList("ice,truck");
    banner.setLocationUpdateEnabled(true);
    banner.setSearchQuery("cold");
    banner.load();
    // With dimension 3 the request line names SMALL_BANNER, and it must show every value set
    // above.
    assertEquals("request publisher 1, ad space 2, SMALL_BANNER, COPPA true, keywords ice,truck, "
        + "search cold, auto reload true every 60 s, location updates true", Unity.lastLog("Smaato"));
  }
}
