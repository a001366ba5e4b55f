/*
 * Exercises notification ads end to end. Each test starts a fresh process with an ads server for
 * "notification-unit", sets the ads key, grants fine location and gives the manager a request for
 * that unit. Tests then enable notification ads, enter a "push" geofence through the manager's
 * listener, and check the posted notification and its click, the ready broadcast that lets the app
 * show the ad itself, and throttling after an answer with no ad. Further tests cover loader
 * retries, refusal under notification channels or without location permission, the HTML ad screen,
 * and how the saved profile reaches the request.
 */
package com.nornera.android.ads.notification;

import static com.nornera.android.ads.AdsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdsTest {
  Activity activity;
  NotificationAdManager manager;

  @Before public void setUp() throws Exception {
    // The steps run in this order: newProcess wipes earlier state first, and the ads key is set
    // before the manager is fetched, since in AdsStartTest that first lookup is what starts the
    // SDK.
    newProcess("notification-unit");
    NorneRaOptions.getInstance(app()).setAdsKey("ads-key");
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    // Fine location is granted up front because, without it, no "push" geofence listener is
    // registered, as the permission test below shows.
    shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    manager = ServiceLocator.getNotificationAdManager();
    NotificationAdRequest request = new NotificationAdRequest();
    request.setAdUnitId("notification-unit");
    manager.setNotificationAdRequest(app(), request);
  }

  /** An app that opens the ads' deep links ("nornera-ads:"). */
  static void installDeepLinkHandler() {
    // One activity with a VIEW filter in the default category for the scheme makes an intent for a
    // nornera-ads: link resolve. Tests that skip this exercise the fallback to AdActivity.
    ComponentName handler = new ComponentName("com.example.advertiser", "com.example.advertiser.Main");
    ShadowPackageManager pm = shadowOf(app().getPackageManager());
    pm.addActivityIfNotPresent(handler);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("nornera-ads");
    pm.addIntentFilterForActivity(handler, filter);
  }

  void enable() throws Exception {
    // Enabling completes asynchronously, so the helper waits until the manager reports it enabled
    // before any geofence is entered.
    manager.setNotificationAdEnabled(activity, true);
    waitFor(() -> manager.isNotificationAdEnabled(app()));
  }

  static void enterPushGeofence() {
    // The listener is called directly with transition 1 and one geofence of category "push".
    // Advancing the main looper clock 5 s then runs work the entry scheduled within that time.
    new NotificationAdManager.GeofenceEventListener()
        .onGeofenceEvent(app(), 1, Collections.singletonList(new SimpleGeofence(1, "push")));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
  }

  static Notification notification() {
    // The tests expect the ad notification under id 8233; the shadow returns null while none is
    // posted with that id.
    return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8233);
  }

  @Test public void geofenceEntryPostsTheAdNotificationAndItsClickOpensTheAd() throws Exception {
    installDeepLinkHandler();
    enable();
    enterPushGeofence();
    waitFor(() -> notification() != null);
    Notification n = notification();
    // Title and text are the ones the server gives for this unit; a non-null big picture shows the
    // image was fetched before the notification was posted.
    assertEquals("Ice cream for notification-unit", shadowOf(n).getContentTitle());
    assertEquals("A notification ad of the unit notification-unit", shadowOf(n).getContentText());
    assertTrue(shadowOf(n).getBigPicture() != null);
    waitFor(() -> logged("Ad impression registered at"));

    // Sending the content intent must start an activity for the ad's deep link, which resolves
    // only because installDeepLinkHandler ran.
    n.contentIntent.send();
    waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
    assertEquals("nornera-ads://ad/notification-unit", shadowOf(app()).getNextStartedActivity().getDataString());
  }

  @Test public void aReadyReceiverGetsTheAdByIdAndTheAppShowsIt() throws Exception {
    installDeepLinkHandler();
    // declared as apps declare receivers, without the default category
    ComponentName receiver = new ComponentName(app().getPackageName(), "AppReadyReceiver");
    // With a receiver in the app's own package for the ready action, the SDK broadcasts the ad
    // instead of posting it, as the null notification below shows.
    shadowOf(app().getPackageManager()).addReceiverIfNotPresent(receiver);
    shadowOf(app().getPackageManager()).addIntentFilterForReceiver(receiver,
        new IntentFilter("com.nornera.android.ads.actions.NOTIFICATION_READY"));
    enable();
    enterPushGeofence();
    waitFor(() -> !readyBroadcasts().isEmpty());
    // The broadcast carries only an id; the ad itself is fetched from the manager by that id.
    String id = readyBroadcasts().get(0).getStringExtra("NOTIFICATION_EXTRA_ID");
    assertNull(notification());
    assertEquals("Ice cream for notification-unit", manager.getAdResponse(id).getTitle());

    // showNotification posts the held ad and then drops it. Afterwards the id yields no response,
    // and discarding it reports false.
    manager.showNotification(id);
    assertEquals("Ice cream for notification-unit", shadowOf(notification()).getContentTitle());
    assertNull(manager.getAdResponse(id));
    assertFalse(manager.discardNotification(id));
  }

  static List<Intent> readyBroadcasts() {
    // Collects the ready broadcasts sent so far, in the order they were sent.
    List<Intent> ready = new java.util.ArrayList<>();
    for (Intent i : shadowOf(app()).getBroadcastIntents()) {
      if ("com.nornera.android.ads.actions.NOTIFICATION_READY".equals(i.getAction())) ready.add(i);
    }
    return ready;
  }

  /** An answer without an ad frees the throttle: the next entry requests again. */
  @Test public void anAnswerWithoutAdFreesTheThrottle() throws Exception {
    NotificationAdRequest request = new NotificationAdRequest();
    // This request names a unit the server has no ad for, so the answer carries no ad.
    request.setAdUnitId("unknown-unit");
    manager.setNotificationAdRequest(app(), request);
    enable();
    enterPushGeofence();
    waitFor(() -> timesLogged("Requesting Notification") == 1);
    waitFor(() -> logged("Notification request has failed"));
    enterPushGeofence();
    // A second "Requesting Notification" line proves the second entry sent a new request instead
    // of being held back by the first.
    waitFor(() -> timesLogged("Requesting Notification") == 2);
  }

  /** A load whose image cannot be fetched ends with its error, and the loader can load again. */
  @Test public void aLoaderWhoseImageFailedLoadsAgain() throws Exception {
    installDeepLinkHandler();
    final List<String> results = new java.util.ArrayList<>();
    // The callback records each outcome. The image URL points at port 1 on the loopback address,
    // where the fetch is expected to fail.
    NotificationAdLoader loader = new NotificationAdLoader(new NotificationAdLoader.LoadCallback() {
      @Override public void onAdLoaded(NotificationAdResponse response) { results.add("loaded"); }
      @Override public void onAdError(NorneRaException error) { results.add("error"); }
    });
    NotificationAd ad = new NotificationAd(new JSONObject().put("deeplink_url", "nornera-ads://ad/x")
        .put("image_url", "http://127.0.0.1:1/cones.png"));
    assertTrue(loader.startLoading(app(), ad));
    waitFor(() -> results.contains("error"));
    // Returning true again shows the failed load left the loader free to start another.
    assertTrue(loader.startLoading(app(), ad));
  }

  @Test public void enablingIsRefusedWhenTheAppTargetsNotificationChannels() throws Exception {
    // Target SDK 26 is the level that introduced notification channels. Enabling is then refused
    // on the background thread, hence drainBackground before asserting.
    app().getApplicationInfo().targetSdkVersion = 26;
    manager.setNotificationAdEnabled(activity, true);
    drainBackground();
    assertFalse(manager.isNotificationAdEnabled(app()));
    assertTrue(logged("Notification channels are not supported yet"));
  }

  @Test public void withoutTheLocationPermissionNoGeofenceListenerIsRegistered() throws Exception {
    shadowOf(app()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
    manager.setNotificationAdEnabled(activity, true);
    drainBackground();
    assertTrue(logged("Missing required permission"));
    // The location module's own ServiceLocator holds geofencing listeners by category, and "push"
    // must be absent from them.
    assertFalse(com.nornera.android.location.private_.ServiceLocator.geofencing().getListeners().containsKey("push"));
  }

  /** Where no app opens the ad's link, its click shows the ad's HTML screen, which closes. */
  @Test public void aClickWithoutAppForTheLinkShowsTheAdScreen() throws Exception {
    NotificationAd ad = new NotificationAd(new JSONObject().put("title", "Cones")
        .put("html", "<p>Two cones for one</p>").put("deeplink_url", "nornera-ads://ad/x"));
    // The click intent goes straight to handleIntent with the ad as its extra. No app handles
    // nornera-ads: here, so AdActivity is started instead.
    manager.handleIntent(app(), new Intent("com.android.nornera.ads.notification_click")
        .putExtra("com.android.nornera.ads.notification_click_extra", ad));
    Intent screen = shadowOf(app()).getNextStartedActivity();
    assertEquals(AdActivity.class.getName(), screen.getComponent().getClassName());
    AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, screen).setup().get();
    // The content view's first child holds the WebView at index 0 and a close view at index 1;
    // clicking the close view must finish the activity.
    ViewGroup root = (ViewGroup) ((ViewGroup) adActivity.findViewById(android.R.id.content)).getChildAt(0);
    WebView web = (WebView) root.getChildAt(0);
    assertEquals("<p>Two cones for one</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    ((View) root.getChildAt(1)).performClick();
    assertTrue(adActivity.isFinishing());
  }

  /** The saved user profile is stored encrypted, goes with the ad request, and can be cleared. */
  @Test public void theSavedUserProfileTargetsTheRequest() throws Exception {
    installDeepLinkHandler();
    // save reports success, and the stored profile reads back equal to the one saved.
    assertTrue(new UserProfile(UserProfile.Gender.FEMALE, 20, 30).save(app()));
    assertEquals(new UserProfile(UserProfile.Gender.FEMALE, 20, 30), UserProfile.getSavedProfile(app()));
    // The profile must not appear in plain text in the preferences file that backs persisted
    // models.
    assertFalse(app().getSharedPreferences("com.nornera.android.core.PersistableModel", 0).getAll().toString().contains("FEMALE"));
    enable();
    enterPushGeofence();
    // The logged request shows the profile's fields, with a null birth date because only an age
    // range was given.
    waitFor(() -> logged("userProfile=UserProfile{gender=FEMALE, birthDate=null, minAge=20, maxAge=30}"));

    assertTrue(UserProfile.clearSavedProfile(app()));
    assertNull(UserProfile.getSavedProfile(app()));
  }
}
