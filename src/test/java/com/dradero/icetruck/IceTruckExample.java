package com.dradero.icetruck;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dradero.tlplib.crash_reporting.UnityAssert;
import com.dradero.tlplib.crash_reporting.UnityError;
import com.dradero.tlplib.crash_reporting.UnityException;
import com.dradero.tlplib.crash_reporting.UnityLog;
import com.dradero.tlplib.crash_reporting.UnityMessageBase;
import com.dradero.tlplib.crash_reporting.UnityUnknown;
import com.dradero.tlplib.crash_reporting.UnityWarning;
import com.sellerel.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The program's start, run by `mvn -B test -Dtest=IceTruckExample`: Android starts the application
 * and the launcher, then this plays the Unity engine's part and prints what comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class IceTruckExample {
  Application app;
  Activity activity;
  int unitySeen;

  @Test public void play() throws Exception {
    app = RuntimeEnvironment.getApplication();
    print("application " + app.getClass().getName() + " started, "
        + BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME);
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    print("launcher " + activity.getClass().getSimpleName() + " is UnityPlayer.currentActivity: "
        + (UnityPlayer.currentActivity == activity));

    savesRestore();
    crashReports();
    norneRaAds();
  }

  void savesRestore() {
    for (int run = 1; run <= 2; run++) {
      int logs = ShadowLog.getLogs().size();
      SavesRestoringPortable.DoSmth(activity);
      ShadowLooper.idleMainLooper();
      int restoreLogs = 0;
      for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size())) {
        if (item.tag.startsWith(app.getPackageName() + ":")) restoreLogs++;
      }
      print("saves restore, start " + run + ": " + ShadowToast.shownToastCount() + " notices shown so far, "
          + restoreLogs + " restore log lines");
    }
  }

  void crashReports() {
    UnityMessageBase[] reports = {
        new UnityError("NullReferenceException in Truck.Update"), new UnityAssert("speed >= 0"),
        new UnityWarning("texture too large"), new UnityLog("level 3 loaded"),
        new UnityException("IndexOutOfRangeException"), new UnityUnknown("?")
    };
    for (UnityMessageBase report : reports) {
      print("crash report " + report.getClass().getSimpleName() + ": " + report.getMessage());
    }
  }

  /**
   * NorneRa ads: the app sets its ads key and enables notification ads; the device enters a "push"
   * geofence; the ad comes as a notification, which is clicked. Then the game's banner and
   * interstitial, whose callbacks reach the C# listeners (AndroidJavaProxy objects).
   */
  void norneRaAds() throws Exception {
    com.nornera.server.AdsServer.start("icetruck-notification", "icetruck-banner", "icetruck-interstitial");
    com.nornera.android.ads.NorneRaOptions.getInstance(app).setAdsKey("icetruck-ads-key");
    com.nornera.android.location.InLoco.setLocationTrackingEnabled(app, true);
    org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    android.content.ComponentName advertiser = new android.content.ComponentName("com.example.advertiser", "Main");
    android.content.IntentFilter deepLinks = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
    deepLinks.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    deepLinks.addDataScheme("nornera-ads");
    org.robolectric.Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(advertiser);
    org.robolectric.Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(advertiser, deepLinks);

    final com.nornera.android.ads.notification.NotificationAdManager ads =
        com.nornera.android.ads.private_.ServiceLocator.getNotificationAdManager();
    com.nornera.android.ads.notification.NotificationAdRequest request = new com.nornera.android.ads.notification.NotificationAdRequest();
    request.setAdUnitId("icetruck-notification");
    ads.requestAd(activity, request);
    ads.showAd(activity, true);
    waitFor(() -> ads.canShowAd(app));
    print("NorneRa notification ads enabled: " + ads.canShowAd(app));

    app.sendBroadcast(new android.content.Intent("com.nornera.android.EPLJPPKMG2OYJ4BQ02QA")
        .putExtra(com.nornera.android.location.geofencing.GeofenceManager.EXTRA_TRANSITION, 1)
        .putExtra(com.nornera.android.location.geofencing.GeofenceManager.EXTRA_GEOFENCES, new java.util.ArrayList<>(
            java.util.Arrays.asList(new com.nornera.android.location.geofencing.SimpleGeofence(1, "push")))));
    print("NorneRa geofence broadcast: entered a \"push\" geofence");
    final android.app.NotificationManager notifications =
        (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    waitFor(() -> {
      startServiceCommands();
      return org.robolectric.Shadows.shadowOf(notifications).getNotification(8233) != null;
    });
    android.app.Notification notification = org.robolectric.Shadows.shadowOf(notifications).getNotification(8233);
    print("NorneRa notification: \"" + org.robolectric.Shadows.shadowOf(notification).getContentTitle() + "\" - "
        + org.robolectric.Shadows.shadowOf(notification).getContentText() + " (big picture: "
        + (org.robolectric.Shadows.shadowOf(notification).getBigPicture() != null) + ")");
    notification.contentIntent.send();
    waitFor(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
    print("NorneRa notification clicked: opens " + org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getData());

    norneRaUnityAdapter();
  }

  void norneRaUnityAdapter() throws Exception {
    final java.util.List<String> got = new java.util.ArrayList<>();
    for (String unit : new String[] {"icetruck-banner", "icetruck-unknown"}) {
      com.nornera.android.ads.AdView banner = new com.nornera.android.ads.AdView(activity);
      banner.setAdListener(new com.dradero.nornera_unity_adapter.BannerListener(
          unityProxy(com.dradero.nornera_unity_adapter.AdViewListenerInterface.class, "banner " + unit, got)));
      activity.addContentView(banner, new android.view.ViewGroup.LayoutParams(320, 50));
      banner.loadAd(adRequest(unit));
      waitFor(() -> got.size() == 1);
      got.clear();
    }
    com.nornera.android.ads.interstitial.InterstitialAd interstitial = new com.nornera.android.ads.interstitial.InterstitialAd(activity);
    interstitial.setInterstitialAdListener(new com.dradero.nornera_unity_adapter.InterstitialListener(
        unityProxy(com.dradero.nornera_unity_adapter.InterstitialListenerInterface.class, "interstitial", got)));
    interstitial.loadAd(adRequest("icetruck-interstitial"));
    waitFor(() -> got.size() == 1);
    interstitial.show();
    org.robolectric.android.controller.ActivityController<com.nornera.android.ads.AdActivity> screen = Robolectric.buildActivity(
        com.nornera.android.ads.AdActivity.class, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup();
    android.view.ViewGroup content = screen.get().findViewById(android.R.id.content);
    ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
    print("NorneRa interstitial close button clicked, screen finishing: " + screen.get().isFinishing());
    screen.pause().stop().destroy();
  }

  org.robolectric.android.controller.ServiceController<com.nornera.android.location.NorneRaService> norneRaService;

  /** Android hands the commands sent to the location service to it (created on the first one). */
  void startServiceCommands() {
    for (android.content.Intent command; (command = org.robolectric.Shadows.shadowOf(app).getNextStartedService()) != null; ) {
      if (norneRaService == null) {
        norneRaService = Robolectric.buildService(com.nornera.android.location.NorneRaService.class, command).create();
      }
      norneRaService.withIntent(command).startCommand(0, 1);
    }
  }

  static com.nornera.android.ads.AdRequest adRequest(String unit) {
    com.nornera.android.ads.AdRequest request = new com.nornera.android.ads.AdRequest();
    request.setAdUnitId(unit);
    return request;
  }

  /** A C# listener as Unity's AndroidJavaProxy makes it: prints each call it gets. */
  @SuppressWarnings("unchecked")
  static <T> T unityProxy(Class<T> type, final String name, final java.util.List<String> got) {
    return (T) java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      got.add(method.getName());
      print("  Unity " + name + " listener <- " + method.getName() + (args.length > 1 ? "(\"" + args[1] + "\")" : "()"));
      return null;
    });
  }

  /** Runs the main looper, 100 ms of device time a step, until the condition holds (50 s at most). */
  static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 500 && !condition.call(); i++) {
      ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
      Thread.sleep(10);
    }
  }

  /** Prints what reached the Unity side (UnityPlayer.UnitySendMessage) since the last call. */
  void unityMessages() {
    ShadowLooper.idleMainLooper();
    List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
    for (ShadowLog.LogItem item : unity.subList(unitySeen, unity.size())) print("  Unity <- " + item.msg);
    unitySeen = unity.size();
  }

  static void print(String line) {
    System.out.println("[IceTruck] " + line);
  }
}
