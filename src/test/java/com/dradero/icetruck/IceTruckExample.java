package com.dradero.icetruck;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.dradero.tlplib.crash_reporting.UnityAssert;
import com.dradero.tlplib.crash_reporting.UnityError;
import com.dradero.tlplib.crash_reporting.UnityException;
import com.dradero.tlplib.crash_reporting.UnityLog;
import com.dradero.tlplib.crash_reporting.UnityMessageBase;
import com.dradero.tlplib.crash_reporting.UnityUnknown;
import com.dradero.tlplib.crash_reporting.UnityWarning;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationTestSupport;
import com.nornera.android.location.NorneRaService;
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
    norneRaLocation();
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
   * NorneRa data monetization: the app's start ran its extension without consent; the game stores
   * consent, and the next app start (a new process, as LocationTestSupport.appStart makes it)
   * starts the location service. Then tracking off and on. Android delivers each service command.
   */
  void norneRaLocation() {
    LocationTestSupport.idle();
    print("NorneRa first start: tracking " + InLoco.isLocationTrackingEnabled(app) + ", service commands "
        + LocationTestSupport.serviceCommands().size());
    app.getSharedPreferences("NorneRaDataMonetization", 0).edit().putBoolean("hasConsent", true).commit();
    LocationTestSupport.appStart();
    print("NorneRa next start with consent: tracking " + InLoco.isLocationTrackingEnabled(app) + ", key "
        + InLocoOptions.getInstance(app).getLocationKey());
    norneRaService();
    InLoco.setLocationTrackingEnabled(app, false);
    print("NorneRa tracking off");
    norneRaService();
    InLoco.setLocationTrackingEnabled(app, true);
    print("NorneRa tracking on");
    norneRaService();
  }

  org.robolectric.android.controller.ServiceController<NorneRaService> norneRaService;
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
    Intent stopped = org.robolectric.Shadows.shadowOf(app).getNextStoppedService();
    if (stopped != null) print("  NorneRaService stopped");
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
