/*
 * Robolectric tests for TLPBanner and Banner. They load banners in a UnityPlayerActivity, drive
 * the main looper by hand and compare the listener calls, in order, with an expected list. setUp
 * runs AsyncTasks on the calling thread, so background work finishes at once and only main-looper
 * posts need idling. The cases cover waiting for a location, no fill on an empty hash, a reload
 * after a page error, the WebView file-access settings, and links that count as clicks only after
 * a touch.
 */
package com.bravotra.sdk.bannerads;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.bravotra.sdk.webview.BravoTraWebView;
import com.dradero.bravotra.TLPBanner;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
  /**
   * Each listener callback appends one string here, so an assertion checks both which callbacks
   * ran and in what order.
   */
  final List<String> calls = new ArrayList<>();
  Activity activity;
  Banner banner;

  final BannerListener listener = new BannerListener() {
    // Keeps the loaded view so a test can reach its webView and location fields.
    @Override public void onBannerLoaded(View b) { banner = (Banner) b; calls.add("loaded"); }
    @Override public void onNoFill(View b) { calls.add("no fill"); }
    @Override public void onBannerError(View b, Exception e) { calls.add("error " + e.getMessage()); }
    @Override public void onBannerClicked(View b) { calls.add("clicked"); }
    @Override public void onBannerFinished() { calls.add("finished"); }
    @Override public void onBannerClosed(View b) { calls.add("closed"); }
  };

  @Before public void setUp() {
    // With AsyncTasks run inline, their results post straight to the main looper, so idling the
    // looper is enough to see them.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
  }

  void createAndLoad(String hash) {
    new TLPBanner(activity, listener, hash, 320, 50, false).load();
    // Idling for exactly LOCATION_WAIT_MS lets the location wait run out, so a test without a fix
    // still gets a result.
    ShadowLooper.idleMainLooper(Banner.LOCATION_WAIT_MS, MILLISECONDS);
  }

  /**
   * With permission granted and a fix already cached, the load does not wait. Plain idling, with
   * no time advanced, delivers "loaded", and the banner carries latitude 52.5.
   */
  @Test public void loadsAnAdWithTheLocationFix() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(52.5);
    fix.setLongitude(13.4);
    LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    new TLPBanner(activity, listener, "hash-1", 320, 50, false).load();
    ShadowLooper.idleMainLooper();
    assertEquals(asList("loaded"), calls);
    assertEquals(52.5, banner.location.getLatitude(), 0);
  }

  @Test public void initEndsWithoutALocationFix() {
    new TLPBanner(activity, listener, "hash-1", 320, 50, false).load();
    // One millisecond short of LOCATION_WAIT_MS nothing has been reported yet. The last
    // millisecond ends the wait, and the load goes on to "loaded".
    ShadowLooper.idleMainLooper(Banner.LOCATION_WAIT_MS - 1, MILLISECONDS);
    assertEquals(Collections.emptyList(), calls);
    ShadowLooper.idleMainLooper(1, MILLISECONDS);
    assertEquals(asList("loaded"), calls);
  }

  @Test public void adPageGetsNoAccessFromFileUrls() {
    // Builds a Banner directly, without loading, to read the WebView settings that its constructor
    // applies.
    WebSettings settings = new Banner(activity, 320, 50).webView.getSettings();
    assertFalse(settings.getAllowFileAccessFromFileURLs());
    assertFalse(settings.getAllowUniversalAccessFromFileURLs());
  }

  @Test public void locationUpdatesEndWhenInitStopsWaiting() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    createAndLoad("hash-1");
    assertEquals(asList("loaded"), calls);
    LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    // Once the wait ends, no location listener may stay registered, so the banner does not keep
    // location updates running.
    assertEquals(Collections.emptyList(), shadowOf(lm).getLocationUpdateListeners());
  }

  @Test public void emptyInventoryHashHasNoFill() {
    // An empty inventory hash must end in onNoFill alone, with no loaded or error call.
    createAndLoad("");
    assertEquals(asList("no fill"), calls);
  }

  @SuppressWarnings("unchecked")
  @Test public void pageErrorReloadsWithTheLastOptions() throws Exception {
    createAndLoad("hash-1");
    // Reaches the private handler map of BridgeWebView by reflection and calls the "error" handler
    // directly, as if the page had reported a render failure.
    Field handlers = BridgeWebView.class.getDeclaredField("handlers");
    handlers.setAccessible(true);
    ((Map<String, BridgeHandler>) handlers.get(banner.webView)).get("error").handler("render failed", null);
    ShadowLooper.idleMainLooper();
    // Expected order: the first load, then the error with the page's message, then a second load
    // from the reload.
    assertEquals(asList("loaded", "error render failed", "loaded"), calls);
  }

  @Test public void linkIsAClickOnlyAfterATouch() {
    createAndLoad("hash-1");
    BravoTraWebView web = banner.webView;
    WebViewClient client = shadowOf(web).getWebViewClient();
    // A URL load with no touch before it counts as a redirect: no click is reported and no
    // activity is started.
    client.shouldOverrideUrlLoading(web, "https://ads.example/redirect");
    ShadowLooper.idleMainLooper();
    assertEquals(asList("loaded"), calls);
    assertNull(shadowOf(activity).getNextStartedActivity());

    // A synthetic ACTION_DOWN at (10, 10) marks the view as touched. The next URL load then counts
    // as a click and opens in an ACTION_VIEW intent.
    web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    client.shouldOverrideUrlLoading(web, "https://ads.example/landing");
    ShadowLooper.idleMainLooper();
    assertEquals(asList("loaded", "clicked"), calls);
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://ads.example/landing", opened.getDataString());
  }
}
