/*
 * Covers core pieces shared by the SDK: module initialization order and failure handling,
 * InLocoOptions defaults and the ads key fallback, NorneRaActivity hosting a fragment from a
 * factory, and NorneRaWebView's load timeout. Step modules record what ran in the static steps
 * list and Page records its errors in a static list, so each scenario clears its list before
 * running.
 */
package com.nornera.android.core;

import static com.nornera.android.location.LocationTestSupport.app;
import static com.nornera.android.location.LocationTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.core.private_.PreferencesStorage;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.views.NorneRaWebView;
import com.nornera.android.location.InLocoOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorneRaCoreTest {
  /**
   * Shared by every Step instance and kept across tests, so each scenario clears it first.
   */
  static final List<String> steps = new ArrayList<>();

  /**
   * A module whose foreground init either records "name data" or throws, whose background init
   * records "name background", and whose error hook records the message.
   */
  static class Step extends Module<String> {
    final boolean failsInForeground;

    @SafeVarargs Step(String name, boolean failsInForeground, Module<String>... dependencies) {
      super(name, dependencies);
      this.failsInForeground = failsInForeground;
    }

    @Override protected void onInitialize(Context context, String data) {
      if (failsInForeground) throw new IllegalStateException("no " + this);
      steps.add(this + " " + data);
    }

    @Override protected void onInitializeBackground(Context context, String data) {
      steps.add(this + " background");
    }

    @Override protected void onError(Throwable throwable) {
      steps.add(this + " error " + throwable.getMessage());
    }
  }

  @Test public void modulesInitializeDependenciesFirstOnceAndDisableOnError() {
    steps.clear();
    // C has no dependencies, B needs C, and A needs B and C. Dependencies initialize first and C
    // runs only once although two modules need it. All foreground steps come before the background
    // ones, and the second initialize call adds nothing.
    Step c = new Step("C", false), b = new Step("B", false, c), a = new Step("A", false, b, c);
    a.initialize(app(), "x");
    idle();
    a.initialize(app(), "x");
    idle();
    assertEquals(Arrays.asList("C x", "B x", "A x", "C background", "B background", "A background"), steps);

    steps.clear();
    // F throws in the foreground, so onError records it and F ends disabled and uninitialized, yet
    // D, which depends on F, still initializes. C was initialized above, so it adds no step.
    Step failing = new Step("F", true, c), d = new Step("D", false, failing);
    d.initialize(app(), "y");
    idle();
    assertEquals(Arrays.asList("F error no F", "D y", "D background"), steps);
    assertFalse(failing.isEnabled());
    assertFalse(failing.isInitialized());
    assertTrue(d.isInitialized());
  }

  @Test public void inLocoOptionsDefaultsAndTheAdsKeyFallback() {
    InLocoOptions options = InLocoOptions.newInstance(app());
    assertNull(options.getLocationKey());
    // The default caches are 10 MiB general and 50 MiB for files.
    assertEquals(10L * 1024 * 1024, options.getGeneralCacheSize());
    assertEquals(50L * 1024 * 1024, options.getFilesCacheSize());
    assertTrue(options.isLocationTrackingEnabled());
    assertTrue(options.isLogEnabled());
    assertFalse(options.isDevelopmentEnvironment());

    String ads = "com.nornera.android.ads.NorneRaOptions";
    // The ads key is written straight into the ads options' preference entry. With no location key
    // set, getLocationKey returns that ads key; a set location key wins, and clear brings the
    // fallback back.
    PreferencesStorage.getInstance(app()).getEntry(ads).put(ads + "#ADS_KEY", "ads-key").commit();
    assertEquals("ads-key", options.getLocationKey());
    options.setLocationKey("location-key");
    assertEquals("location-key", options.getLocationKey());
    options.clear();
    assertEquals("ads-key", options.getLocationKey());

    // Development mode holds only while the device's ANDROID_ID is among the listed devices;
    // passing no ids empties the list.
    Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
    options.setDevelopmentDevices("other", "dev-1");
    assertTrue(options.isDevelopmentEnvironment());
    options.setDevelopmentDevices();
    assertFalse(options.isDevelopmentEnvironment());
  }

  /**
   * A fragment whose back handling returns the static handlesBack flag, or throws when its
   * arguments hold "throw"; errors reported to it are collected in errors.
   */
  public static class Page extends HostedFragment {
    static boolean handlesBack;
    static final List<String> errors = new ArrayList<>();

    @Override public boolean handleBackPressed() {
      if (getArguments().getBoolean("throw")) throw new IllegalStateException("back broke");
      return handlesBack;
    }

    @Override public void handleError(String tag, Throwable error) {
      errors.add(error.getMessage());
    }
  }

  static class PageFactory implements FragmentFactory {
    /**
     * The factory is passed to the activity as an intent extra and builds a Page with the
     * arguments it is given; the test relies on the intent's "throw" extra reaching Page through
     * them.
     */
    @Override public Fragment create(Activity activity, Bundle arguments) {
      Page page = new Page();
      page.setArguments(arguments);
      return page;
    }
  }

  private Activity host(boolean withFactory, boolean throwing) {
    // The "throw" extra is always set; the factory extra only when asked, so the no-factory case
    // can be checked.
    Intent intent = new Intent(app(), NorneRaActivity.class).putExtra("throw", throwing);
    if (withFactory) intent.putExtra(NorneRaActivity.factoryExtraKey, new PageFactory());
    return Robolectric.buildActivity(NorneRaActivity.class, intent).setup().get();
  }

  @Test public void activityHostsTheFactoryFragmentAndHandsItBackAndErrors() {
    Activity activity = host(true, false);
    Fragment page = activity.getFragmentManager().findFragmentById(android.R.id.content);
    assertTrue(page instanceof Page);
    Page.handlesBack = true;
    // Back goes to the fragment first: true keeps the activity open and false lets it finish.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    Page.handlesBack = false;
    activity.onBackPressed();
    assertTrue(activity.isFinishing());

    Page.errors.clear();
    activity = host(true, true);
    // When the fragment's back handler throws, the activity finishes and the exception's message
    // reaches the fragment's handleError.
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
    assertEquals(Arrays.asList("back broke"), Page.errors);
    // Without a factory extra, the activity finishes as soon as it is set up.
    assertTrue(host(false, false).isFinishing());
  }

  /** A page that finishes within its load timeout gets no timeout error afterwards. */
  @Test public void aPageFinishedInTimeIsNotReportedAsTimedOut() {
    final List<String> calls = new ArrayList<>();
    NorneRaWebView web = new NorneRaWebView(app());
    // The test expects only the finish callback, and no error report, after the clock is advanced
    // 2 s past a page that finished at once.
    web.setLoadTimeout(1);
    web.setWebViewClient(new WebViewClient() {
      @Override public void onPageFinished(WebView view, String url) { calls.add("finished"); }
      @Override public void onReceivedError(WebView view, int code, String description, String url) { calls.add(description); }
    });
    web.loadData("<p>Cones</p>", "text/html", "UTF-8");
    // onPageFinished is called by hand through the shadow's client, because Robolectric's WebView
    // loads no page itself.
    shadowOf(web).getWebViewClient().onPageFinished(web, null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(Arrays.asList("finished"), calls);
  }
}
