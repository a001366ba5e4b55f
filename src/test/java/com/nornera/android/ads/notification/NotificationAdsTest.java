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

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdsTest {
  Activity activity;
  NotificationAdManager manager;

  @Before public void setUp() throws Exception {
    newProcess("notification-unit");
    NorneRaOptions.getInstance(app()).setAdsKey("ads-key");
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    manager = ServiceLocator.getNotificationAdManager();
    NotificationAdRequest request = new NotificationAdRequest();
    request.setAdUnitId("notification-unit");
    manager.requestAd(app(), request);
  }

  /** An app that opens the ads' deep links ("nornera-ads:"). */
  static void installDeepLinkHandler() {
    ComponentName handler = new ComponentName("com.example.advertiser", "com.example.advertiser.Main");
    ShadowPackageManager pm = shadowOf(app().getPackageManager());
    pm.addActivityIfNotPresent(handler);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("nornera-ads");
    pm.addIntentFilterForActivity(handler, filter);
  }

  void enable() throws Exception {
    manager.showAd(activity, true);
    waitFor(() -> manager.canShowAd(app()));
  }

  static void enterPushGeofence() {
    new NotificationAdManager.GeofenceEventListener()
        .onGeofenceEvent(app(), 1, Collections.singletonList(new SimpleGeofence(1, "push")));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
  }

  static Notification notification() {
    return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8233);
  }

  @Test public void geofenceEntryPostsTheAdNotificationAndItsClickOpensTheAd() throws Exception {
    installDeepLinkHandler();
    enable();
    enterPushGeofence();
    waitFor(() -> notification() != null);
    Notification n = notification();
    assertEquals("Ice cream for notification-unit", shadowOf(n).getContentTitle());
    assertEquals("A notification ad of the unit notification-unit", shadowOf(n).getContentText());
    assertTrue(shadowOf(n).getBigPicture() != null);
    waitForHit("/register?ad_unit_id=notification-unit&type=notification");

    n.contentIntent.send();
    waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
    assertEquals("nornera-ads://ad/notification-unit", shadowOf(app()).getNextStartedActivity().getDataString());
  }
}
