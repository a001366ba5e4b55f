/*
 * Runs as a single Robolectric test that starts the application and the Unity launcher, then acts
 * as the engine and drives each bridge and SDK in turn. For each step it prints "[IceTruck]" lines
 * with what came back. The steps share the application, the launcher activity, the cursors
 * unitySeen and norneRaSeen into ShadowLog, and the NorneRa service controller, so their order
 * matters. Most steps push queued work with ShadowLooper and wait with polling loops, which leave
 * quietly when their limit runs out. Background work gets real sleeps, and delayed main-thread
 * work gets advanced looper time.
 */
package com.dradero.icetruck;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bravotra.sdk.bannerads.BannerListener;
import com.dradero.bravotra.TLPBanner;
import com.dradero.tlplib.crash_reporting.UnityAssert;
import com.dradero.tlplib.crash_reporting.UnityError;
import com.dradero.tlplib.crash_reporting.UnityException;
import com.dradero.tlplib.crash_reporting.UnityLog;
import com.dradero.tlplib.crash_reporting.UnityMessageBase;
import com.dradero.tlplib.crash_reporting.UnityUnknown;
import com.dradero.tlplib.crash_reporting.UnityWarning;
import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.uii.web.JavaScriptInterface;
import com.greedygame.android.core.campaign.uii.web.UiiWebView;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.helper.EventIntentService;
import com.greedygame.android.platforms.unity.GreedyGame;
import com.greedygame.server.GreedyGameServer;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.OneShotMonitorInstruction;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationTestSupport;
import com.nornera.android.location.NorneRaService;
import com.sellerel.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The program's start, run by `mvn -B test -Dtest=IceTruckExample`: Android starts the application
 * and the launcher, then this plays the Unity engine's part and prints what comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class IceTruckExample {
  /**
   * Set first in play(). Every step sends its broadcasts and reads its shadows, such as started
   * activities and services, through this.
   */
  Application app;
  /**
   * The launcher. Banners are added to its content, and views are looked up through
   * android.R.id.content.
   */
  Activity activity;
  /**
   * How many "Unity"-tagged log entries unityMessages has already printed. ShadowLog keeps every
   * entry for the whole run, so this cursor limits each print to the new ones.
   */
  int unitySeen;

  /**
   * All steps run in one process, so state one leaves behind carries into the later ones.
   * GreedyGame's init is an example. An exception in any step ends the whole run.
   */
  @Test public void play() throws Exception {
    app = RuntimeEnvironment.getApplication();
    print("application " + app.getClass().getName() + " started, "
        + BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME);
    // setup() takes the activity through create, start and resume. The next print checks that it
    // became UnityPlayer.currentActivity.
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    print("launcher " + activity.getClass().getSimpleName() + " is UnityPlayer.currentActivity: "
        + (UnityPlayer.currentActivity == activity));

    savesRestore();
    crashReports();
    adNetworkBridges();
    bravoTraBanner();
    // greedyGameUii never calls init, so it depends on greedyGame having run first.
    greedyGame();
    greedyGameUii();
    dataCollection();
    norneRaLocation();
    norneRaAds();
  }

  void savesRestore() {
    // Two starts in a row show how the second behaves after the first. shownToastCount is
    // cumulative, so the second line includes the first run's notices.
    for (int run = 1; run <= 2; run++) {
      // The log size before this start, so that only the lines this run adds are counted.
      int logs = ShadowLog.getLogs().size();
      SavesRestoringPortable.DoSmth(activity);
      // Work that DoSmth posted to the main looper runs here, before the lines are counted.
      ShadowLooper.idleMainLooper();
      int restoreLogs = 0;
      for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(logs, ShadowLog.getLogs().size())) {
        // Only tags of the form "<package name>:something" count as restore lines.
        if (item.tag.startsWith(app.getPackageName() + ":")) restoreLogs++;
      }
      print("saves restore, start " + run + ": " + ShadowToast.shownToastCount() + " notices shown so far, "
          + restoreLogs + " restore log lines");
    }
  }

  void crashReports() {
    // One report of each UnityMessageBase kind. Only construction and getMessage are exercised,
    // and nothing is sent.
    UnityMessageBase[] reports = {
        new UnityError("NullReferenceException in Truck.Update"), new UnityAssert("speed >= 0"),
        new UnityWarning("texture too large"), new UnityLog("level 3 loaded"),
        new UnityException("IndexOutOfRangeException"), new UnityUnknown("?")
    };
    for (UnityMessageBase report : reports) {
      print("crash report " + report.getClass().getSimpleName() + ": " + report.getMessage());
    }
  }

  /** Inneractive, Smaato, InMobi and AdBuddiz, each created, loaded and shown as the C# scripts do. */
  void adNetworkBridges() {
    inneractive();
    smaato();
    inMobi();
    adBuddiz();
  }

  void inneractive() {
    // init and the two settings come before any ad is created.
    com.dradero.inneractive.UnityBridge.init();
    com.dradero.inneractive.UnityBridge.setLogLevel(2);
    com.dradero.inneractive.UnityBridge.setVideoTestMode(true);
    com.dradero.inneractive.banner.Banner inneractiveBanner = com.dradero.inneractive.UnityBridge.createBanner(
        "IceTruck_Banner", false, unityProxy(com.dradero.inneractive.banner.IUnityAdListener.class,
            "Inneractive banner"), 30, 25, 1, "94105", "ice,truck");
    inneractiveBanner.load();
    // Load callbacks are posted to the main looper, so unityMessages idles it and prints what
    // reached Unity.
    unityMessages();
    com.dradero.inneractive.interstitial.Interstitial inneractiveAd =
        com.dradero.inneractive.UnityBridge.createInterstitial("IceTruck_Interstitial", 25, 1, "94105",
            null, unityProxy(com.dradero.inneractive.interstitial.IUnityAdListener.class,
                "Inneractive interstitial"), false, 2);
    // isReady is printed before and after load to show whether loading changed it. The
    // interstitial is shown before both ads are destroyed.
    print("Inneractive interstitial ready before load: " + inneractiveAd.isReady());
    inneractiveAd.load();
    unityMessages();
    print("Inneractive interstitial ready after load: " + inneractiveAd.isReady());
    inneractiveAd.show();
    inneractiveAd.destroy();
    inneractiveBanner.destroy();
    // A last banner with an empty id, zeros, -1 and nulls, loaded without being kept.
    // unityMessages then prints what it sent to Unity.
    com.dradero.inneractive.UnityBridge.createBanner("", false, unityProxy(
        com.dradero.inneractive.banner.IUnityAdListener.class, "Inneractive banner (no app id)"),
        0, 0, -1, null, null).load();
    unityMessages();
  }

  void smaato() {
    // Two proxies with different print names, so the output shows whether a callback came through
    // the bridge listener or the SDK state listener.
    com.dradero.smaato.IUnitySmaatoListener smaato =
        unityProxy(com.dradero.smaato.IUnitySmaatoListener.class, "Smaato banner");
    com.smaato.soma.BannerStateListener state =
        unityProxy(com.smaato.soma.BannerStateListener.class, "Smaato banner state");
    com.dradero.smaato.banner.Banner smaatoBanner = new com.dradero.smaato.banner.Banner(
        activity, 1100042525, 130626426, true, 0, false, state, smaato);
    // Construction alone already sends a callback, as SmaatoBannerTest shows, so it is flushed
    // before the settings.
    unityMessages();
    smaatoBanner.setKeywordList("ice,truck");
    smaatoBanner.setAutoReloadEnabled(false);
    // The banner must be made visible before load. SmaatoBannerTest shows a new banner starts as
    // GONE.
    smaatoBanner.setVisibility(true);
    smaatoBanner.load();
    unityMessages();
    // Ad space 0, then publisher 0. SmaatoBannerTest expects onNoFill and
    // onBannerLoadFailed[UNKNOWN_PUBLISHER_ID] for these.
    new com.dradero.smaato.banner.Banner(activity, 1100042525, 0, true, 0, false, state, smaato);
    new com.dradero.smaato.banner.Banner(activity, 0, 130626426, true, 0, false, state, smaato);
    unityMessages();
  }

  void inMobi() {
    // The account must be set before the version, the targeting and the ads.
    com.solrarel.inmobi.UnityBridge.init("IceTruckAccount");
    print("InMobi version " + com.solrarel.inmobi.UnityBridge.getVersion());
    com.solrarel.inmobi.UnityBridge.setAgeGroup(1);
    com.solrarel.inmobi.UnityBridge.setGender(1);
    com.solrarel.inmobi.UnityBridge.setLogLevel(1);
    // The banner object is not kept. Only its listener calls and its Unity messages are printed.
    com.solrarel.inmobi.UnityBridge.createBanner(1447912324502L, true, 320, 50, 60,
        unityProxy(com.solrarel.inmobi.IUnityAdListener.class, "InMobi banner"));
    unityMessages();
    com.solrarel.inmobi.interstitial.Interstitial inMobiAd = com.solrarel.inmobi.UnityBridge
        .createInterstitial(1446377525790L, unityProxy(com.solrarel.inmobi.IUnityAdListener.class,
            "InMobi interstitial"));
    inMobiAd.load();
    // Loading answers through the looper, so readiness is printed only after it has been idled.
    unityMessages();
    print("InMobi interstitial ready after load: " + inMobiAd.isReady());
    inMobiAd.show();
    unityMessages();
  }

  void adBuddiz() {
    com.purplebrain.adbuddiz.sdk.AdBuddizUnityBinding adBuddiz =
        new com.purplebrain.adbuddiz.sdk.AdBuddizUnityBinding();
    // The key, the log level and test mode all come before cacheAds.
    adBuddiz.setPublisherKey("TEST_PUBLISHER_KEY");
    adBuddiz.setLogLevel("Info");
    adBuddiz.setTestModeActive();
    adBuddiz.cacheAds();
    unityMessages();
    print("AdBuddiz ready to show: " + adBuddiz.isReadyToShowAd());
    // showAd runs twice, with a flush after each, so each attempt's result is printed separately.
    adBuddiz.showAd();
    unityMessages();
    adBuddiz.showAd();
    unityMessages();
    com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoUnityBinding video =
        new com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoUnityBinding();
    // The user id is set before fetch.
    video.setUserId("player-1");
    video.fetch();
    unityMessages();
    print("AdBuddiz rewarded video ready to show: " + video.isReadyToShow());
    video.show();
    unityMessages();
  }

  /** A Unity-side listener, as the C# AndroidJavaProxy is one: it prints each call it gets. */
  static <T> T unityProxy(Class<T> type, final String name) {
    return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        new java.lang.reflect.InvocationHandler() {
          @Override public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args)
              throws Exception {
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            print("  " + name + " listener <- " + m.getName()
                + (args == null ? "()" : java.util.Arrays.asList(args).toString()));
            return null;
          }
        }));
  }

  void bravoTraBanner() throws InterruptedException {
    // A one-element array, because a captured local must be effectively final while the listener
    // still has to change it.
    final int[] answers = {0};
    BannerListener listener = new BannerListener() {
      // Only load outcomes count: loaded, no fill and error. Clicked, finished and closed are
      // printed but do not end the wait.
      @Override public void onBannerLoaded(View banner) { answers[0]++; print("  BravoTra onBannerLoaded"); }
      @Override public void onNoFill(View banner) { answers[0]++; print("  BravoTra onNoFill"); }
      @Override public void onBannerError(View banner, Exception e) {
        answers[0]++;
        print("  BravoTra onBannerError " + e.getMessage());
      }
      @Override public void onBannerClicked(View banner) { print("  BravoTra onBannerClicked"); }
      @Override public void onBannerFinished() { print("  BravoTra onBannerFinished"); }
      @Override public void onBannerClosed(View banner) { print("  BravoTra onBannerClosed"); }
    };
    // A named inventory hash and an empty one both use the same listener. The counter is reset
    // between them.
    for (String hash : new String[] {"icetruck-banner", ""}) {
      TLPBanner banner = new TLPBanner(activity, listener, hash, 320, 50, false);
      print("BravoTra banner created for inventory hash \"" + hash + "\", load");
      banner.load();
      // Init waits for the advertising id (a background task) and, a while, for a location fix.
      for (int i = 0; i < 100 && answers[0] == 0; i++) {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      }
      // The reset makes the second banner wait for its own answer. If no answer came, the loop
      // moves on without printing.
      answers[0] = 0;
    }
  }

  void greedyGame() throws Exception {
    // A local server whose base() is pointed to by the broadcast below. It records requests in
    // hits() and must be stopped at the end.
    GreedyGameServer server = new GreedyGameServer();
    // The debugging tool's set_api_base command writes the api_path setting: the server stand-in.
    app.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("cmd", "set_api_base")
        .putExtra("to", app.getPackageName()).putExtra("from", "com.greedygame.debugtool")
        .putExtra("value", server.base()));
    // The broadcast receiver runs here, so api_path is written before init reads it.
    ShadowLooper.idleMainLooper();
    print("GreedyGame api_path -> " + server.base());
    GreedyGame.init("GreedyGameObject");
    // The loop waits up to 500 rounds, about 5 s of real time, until "GG_onAvailable" has been
    // logged to Unity.
    for (int i = 0; i < 500 && !ShadowLog.getLogsForTag("Unity").toString().contains("GG_onAvailable"); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    unityMessages();
    String unit = "icetruck-float";
    String path = GreedyGame.getFloatUnitPath(unit);
    // File.length() gives 0 when the file is missing, so "0 bytes" means there is no downloaded
    // float unit.
    print("GreedyGame float unit path: " + path + " (" + new File(path).length() + " bytes)");
    ViewGroup content = activity.findViewById(android.R.id.content);
    GreedyGame.showFloat(unit);
    ShadowLooper.idleMainLooper();
    // The float is taken to be the last child of content, which is where showFloat's view is
    // expected to be added. Its margins give its position.
    View shown = content.getChildAt(content.getChildCount() - 1);
    ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
    print("GreedyGame showFloat: " + at.width + "x" + at.height + " px at (" + at.leftMargin + ", " + at.topMargin
        + "), " + content.getChildCount() + " views in the game screen");
    GreedyGame.removeFloat(unit);
    ShadowLooper.idleMainLooper();
    print("GreedyGame removeFloat: " + content.getChildCount() + " views in the game screen");
    GreedyGame.forcedExit();
    // Robolectric only records started services, so the intent from forcedExit is given to an
    // EventIntentService built by hand.
    Intent exit = shadowOf(app).getNextStartedService();
    Robolectric.buildIntentService(EventIntentService.class, exit).create().startCommand(0, 1);
    // The loop waits up to about 5 s of real time for the service's request to reach the server
    // with "forced_exit".
    for (int i = 0; i < 500 && !server.hits().toString().contains("forced_exit"); i++) Thread.sleep(10);
    for (String hit : server.hits()) print("  GreedyGame server <- " + hit);
    // Every request the server recorded has been printed, so it can stop now.
    server.stop();
  }

  void greedyGameUii() {
    String unit = "icetruck-float";
    // The engagement window is opened two ways: directly, then by tapping the float unit.
    GreedyGame.showUII(unit);
    uiiShown("GreedyGame showUII", unit);
    ViewGroup content = activity.findViewById(android.R.id.content);
    GreedyGame.showFloat(unit);
    ShadowLooper.idleMainLooper();
    // The nesting is the last child of content, then its first child, which is the float unit. The
    // float unit's first child takes the tap.
    ViewGroup floatUnit = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    floatUnit.getChildAt(0).performClick();
    uiiShown("GreedyGame float unit tapped", unit);
    GreedyGame.removeFloat(unit);
    ShadowLooper.idleMainLooper();
  }

  /** Starts the engagement window that the SDK asked for, as Android does; its page closes it. */
  void uiiShown(String how, String unit) {
    // The SDK's startActivity call is recorded once queued work runs. getNextStartedActivity
    // consumes it, so each call to uiiShown takes one start.
    ShadowLooper.idleMainLooper();
    Intent intent = shadowOf(app).getNextStartedActivity();
    // The "frames" extra also finds the page that the SDK built before the window opened.
    FrameConfiguration frame = (FrameConfiguration) intent.getSerializableExtra("frames");
    ActivityController<GGUiiActivity> uii = Robolectric.buildActivity(GGUiiActivity.class, intent).setup();
    ShadowLooper.idleMainLooper();
    UiiWebView page = UiiManager.getInstance().getEngagementWebview(unit, frame);
    print(how + ": " + intent.getComponent().getClassName() + ", " + frame.getType() + " frame "
        + frame.getUrl() + ", its page loaded ahead and shown: "
        + (page.getRootView() == uii.get().getWindow().getDecorView()));
    ((JavaScriptInterface) shadowOf(page).getJavascriptInterface("Uii")).close();
    ShadowLooper.idleMainLooper();
    print("  page calls Uii.close(): window finishing " + uii.get().isFinishing());
    // The window's lifecycle is ended so the next uiiShown builds a new one.
    uii.pause().stop().destroy();
  }

  /** RaltaTia data collection: Android's broadcasts and an alarm; each routine run is recorded. */
  void dataCollection() throws Exception {
    // A connected Wi-Fi NetworkInfo, passed in the network-state broadcast below.
    NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    // Boot, screen off and on, power, battery, Wi-Fi state, network state, and three phone states.
    // Only the idle phone state carries a disconnect cause.
    Intent[] broadcasts = {
        new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_SCREEN_OFF),
        new Intent(Intent.ACTION_SCREEN_ON), new Intent(Intent.ACTION_POWER_CONNECTED),
        new Intent(Intent.ACTION_BATTERY_OKAY),
        new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED),
        new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetwork),
        new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING),
        new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK),
        new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE)
            .putExtra("android.telecom.extra.CALL_DISCONNECT_CAUSE", "LOCAL")
    };
    for (Intent broadcast : broadcasts) {
      // Each broadcast's receivers and their posted work run before the next broadcast is sent.
      app.sendBroadcast(broadcast);
      ShadowLooper.idleMainLooper();
      print("data collection: broadcast " + broadcast.getAction());
    }
    OneShotMonitorInstruction report = new OneShotMonitorInstruction("daily_report");
    // The alarm is set 60 s ahead and then fired at once through ShadowAlarmManager, so no time
    // has to pass.
    OneShotReceiver.scheduleAlarm(report, OneShotReceiver.createIntent(report), System.currentTimeMillis() + 60000);
    ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    ShadowLooper.idleMainLooper();
    print("data collection: one-shot alarm fired, routine daily_report has run: " + OneShotReceiver.hasRun(report));
    // RECORDS holds a JSON array as a string. The "[]" default means no records and no lines.
    JSONArray records = new JSONArray(PreferenceManager.getSharedPreferences().getString(RoutineService.RECORDS, "[]"));
    for (int i = 0; i < records.length(); i++) print("  recorded " + records.getJSONObject(i));
  }

  /**
   * NorneRa data monetization: the app's start ran its extension without consent; the game stores
   * consent, and the next app start (a new process, as LocationTestSupport.appStart makes it)
   * starts the location service. Then tracking off and on. Android delivers each service command.
   */
  void norneRaLocation() {
    LocationTestSupport.idle();
    print("NorneRa first start: tracking " + InLoco.isLocationTrackingEnabled(app) + ", service commands "
        + LocationTestSupport.serviceCommands().size());
    // commit() writes synchronously, so consent is stored before the next app start reads it.
    app.getSharedPreferences("NorneRaDataMonetization", Context.MODE_PRIVATE).edit().putBoolean("hasConsent", true).commit();
    LocationTestSupport.appStart();
    print("NorneRa next start with consent: tracking " + InLoco.isLocationTrackingEnabled(app) + ", key "
        + InLocoOptions.getInstance(app).getLocationKey());
    // Pending service commands are delivered after the start and after each tracking change.
    norneRaService();
    InLoco.setLocationTrackingEnabled(app, false);
    print("NorneRa tracking off");
    norneRaService();
    InLoco.setLocationTrackingEnabled(app, true);
    print("NorneRa tracking on");
    norneRaService();
  }

  /**
   * Starts as null. deliver returns the controller to pass next time, so the same service instance
   * can take later commands.
   */
  org.robolectric.android.controller.ServiceController<NorneRaService> norneRaService;
  /**
   * A cursor into the "NorneRa.EventTracker" log, like unitySeen.
   */
  int norneRaSeen;

  /** Hands the pending commands to NorneRaService and prints what the service tracked. */
  void norneRaService() {
    for (Intent command : LocationTestSupport.serviceCommands()) {
      print("  NorneRaService <- " + command.getAction());
      norneRaService = LocationTestSupport.deliver(norneRaService, command);
    }
    List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("NorneRa.EventTracker");
    for (ShadowLog.LogItem item : tracked.subList(norneRaSeen, tracked.size())) print("  tracked " + item.msg);
    norneRaSeen = tracked.size();
    // getNextStoppedService consumes the stop it returns, so each stop is printed once.
    Intent stopped = org.robolectric.Shadows.shadowOf(app).getNextStoppedService();
    if (stopped != null) print("  NorneRaService stopped");
  }

  /**
   * NorneRa ads: the app sets its ads key and enables notification ads; the device enters a "push"
   * geofence; the ad comes as a notification, which is clicked. Then the game's banner and
   * interstitial, whose callbacks reach the C# listeners (AndroidJavaProxy objects).
   */
  void norneRaAds() throws Exception {
    // The server knows three ad units. The banner loop later also asks for "icetruck-unknown",
    // which is not among them.
    com.nornera.server.AdsServer.start("icetruck-notification", "icetruck-banner", "icetruck-interstitial");
    com.nornera.android.ads.NorneRaOptions.getInstance(app).setAdsKey("icetruck-ads-key");
    com.nornera.android.location.InLoco.setLocationTrackingEnabled(app, true);
    // Fine location permission is granted before the geofence step.
    org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    android.content.ComponentName advertiser = new android.content.ComponentName("com.example.advertiser", "Main");
    android.content.IntentFilter deepLinks = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
    deepLinks.addCategory(android.content.Intent.CATEGORY_DEFAULT);
    deepLinks.addDataScheme("nornera-ads");
    // An activity that takes ACTION_VIEW with the nornera-ads scheme, so the notification's link
    // has somewhere to resolve in Robolectric's package manager.
    org.robolectric.Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(advertiser);
    org.robolectric.Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(advertiser, deepLinks);

    final com.nornera.android.ads.notification.NotificationAdManager ads =
        com.nornera.android.ads.private_.ServiceLocator.getNotificationAdManager();
    com.nornera.android.ads.notification.NotificationAdRequest request = new com.nornera.android.ads.notification.NotificationAdRequest();
    request.setAdUnitId("icetruck-notification");
    // The request is set before enabling. Enabling completes later, so waitFor polls for it.
    ads.setNotificationAdRequest(activity, request);
    ads.setNotificationAdEnabled(activity, true);
    waitFor(() -> ads.isNotificationAdEnabled(app));
    print("NorneRa notification ads enabled: " + ads.isNotificationAdEnabled(app));

    // The extras carry transition 1 and a list holding one SimpleGeofence, id 1, named "push".
    app.sendBroadcast(new android.content.Intent("com.nornera.android.EPLJPPKMG2OYJ4BQ02QA")
        .putExtra(com.nornera.android.location.geofencing.GeofenceManager.EXTRA_TRANSITION, 1)
        .putExtra(com.nornera.android.location.geofencing.GeofenceManager.EXTRA_GEOFENCES, new java.util.ArrayList<>(
            java.util.Arrays.asList(new com.nornera.android.location.geofencing.SimpleGeofence(1, "push")))));
    print("NorneRa geofence broadcast: entered a \"push\" geofence");
    final android.app.NotificationManager notifications =
        (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    // Each poll also delivers pending NorneRaService commands, because here only deliver runs
    // them. Polling continues until the notification appears.
    waitFor(() -> {
      norneRaService();
      return org.robolectric.Shadows.shadowOf(notifications).getNotification(8233) != null;
    });
    android.app.Notification notification = org.robolectric.Shadows.shadowOf(notifications).getNotification(8233);
    print("NorneRa notification: \"" + org.robolectric.Shadows.shadowOf(notification).getContentTitle() + "\" - "
        + org.robolectric.Shadows.shadowOf(notification).getContentText() + " (big picture: "
        + (org.robolectric.Shadows.shadowOf(notification).getBigPicture() != null) + ")");
    // send() fires the notification's PendingIntent. The wait lasts until an activity start is
    // recorded, and the print shows its data URI.
    notification.contentIntent.send();
    waitFor(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
    print("NorneRa notification clicked: opens " + org.robolectric.Shadows.shadowOf(app).getNextStartedActivity().getData());

    norneRaUnityAdapter();
  }

  void norneRaUnityAdapter() throws Exception {
    // The names of the proxy calls received. Each wait ends when exactly one callback has arrived,
    // and got is cleared after each wait.
    final java.util.List<String> got = new java.util.ArrayList<>();
    for (String unit : new String[] {"icetruck-banner", "icetruck-unknown"}) {
      com.nornera.android.ads.AdView banner = new com.nornera.android.ads.AdView(activity);
      banner.setAdListener(new com.dradero.nornera_unity_adapter.BannerListener(
          unityProxy(com.dradero.nornera_unity_adapter.AdViewListenerInterface.class, "banner " + unit, got)));
      // Each banner is added to the content at 320x50 before it loads.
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
    // show() only records an AdActivity start, so the screen is built from that intent.
    interstitial.show();
    org.robolectric.android.controller.ActivityController<com.nornera.android.ads.AdActivity> screen = Robolectric.buildActivity(
        com.nornera.android.ads.AdActivity.class, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup();
    android.view.ViewGroup content = screen.get().findViewById(android.R.id.content);
    ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
    print("NorneRa interstitial close button clicked, screen finishing: " + screen.get().isFinishing());
    screen.pause().stop().destroy();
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
    // The condition is checked before every step, so a condition that is already true returns at
    // once. At most 500 steps run, about 5 s of real sleep. If the condition never holds, this
    // returns without failing.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
      Thread.sleep(10);
    }
  }

  /** Prints what reached the Unity side (UnityPlayer.UnitySendMessage) since the last call. */
  void unityMessages() {
    // Messages still queued on the main looper are logged before the new ones are read.
    ShadowLooper.idleMainLooper();
    List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
    for (ShadowLog.LogItem item : unity.subList(unitySeen, unity.size())) print("  Unity <- " + item.msg);
    unitySeen = unity.size();
  }

  static void print(String line) {
    // The prefix sets the program's lines apart from the SDK logs in the test output.
    System.out.println("[IceTruck] " + line);
  }
}
