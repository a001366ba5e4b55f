package com.dradero.icetruck;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;

import com.bravotra.sdk.bannerads.BannerListener;
import com.dradero.bravotra.TLPBanner;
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
import java.util.concurrent.TimeUnit;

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
    bravoTraBanner();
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

  void bravoTraBanner() throws InterruptedException {
    final int[] answers = {0};
    BannerListener listener = new BannerListener() {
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
    for (String hash : new String[] {"icetruck-banner", ""}) {
      TLPBanner banner = new TLPBanner(activity, listener, hash, 320, 50, false);
      print("BravoTra banner created for inventory hash \"" + hash + "\", load");
      banner.load();
      // Init waits for the advertising id (a background task) and, a while, for a location fix.
      for (int i = 0; i < 100 && answers[0] == 0; i++) {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      }
      answers[0] = 0;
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
