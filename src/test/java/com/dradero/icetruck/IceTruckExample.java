package com.dradero.icetruck;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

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
import com.sellerel.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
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
    greedyGame();
    greedyGameUii();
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

  void greedyGame() throws Exception {
    GreedyGameServer server = new GreedyGameServer();
    // The debugging tool's set_api_base command writes the api_path setting: the server stand-in.
    app.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("cmd", "set_api_base")
        .putExtra("to", app.getPackageName()).putExtra("from", "com.greedygame.debugtool")
        .putExtra("value", server.base()));
    ShadowLooper.idleMainLooper();
    print("GreedyGame api_path -> " + server.base());
    GreedyGame.init("GreedyGameObject");
    for (int i = 0; i < 500 && !ShadowLog.getLogsForTag("Unity").toString().contains("GG_onAvailable"); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    unityMessages();
    String unit = "icetruck-float";
    String path = GreedyGame.getFloatUnitPath(unit);
    print("GreedyGame float unit path: " + path + " (" + new File(path).length() + " bytes)");
    ViewGroup content = activity.findViewById(android.R.id.content);
    GreedyGame.showFloat(unit);
    ShadowLooper.idleMainLooper();
    View shown = content.getChildAt(content.getChildCount() - 1);
    ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
    print("GreedyGame showFloat: " + at.width + "x" + at.height + " px at (" + at.leftMargin + ", " + at.topMargin
        + "), " + content.getChildCount() + " views in the game screen");
    GreedyGame.removeFloat(unit);
    ShadowLooper.idleMainLooper();
    print("GreedyGame removeFloat: " + content.getChildCount() + " views in the game screen");
    GreedyGame.forcedExit();
    Intent exit = shadowOf(app).getNextStartedService();
    Robolectric.buildIntentService(EventIntentService.class, exit).create().startCommand(0, 1);
    for (int i = 0; i < 500 && !server.hits().toString().contains("forced_exit"); i++) Thread.sleep(10);
    for (String hit : server.hits()) print("  GreedyGame server <- " + hit);
    server.stop();
  }

  void greedyGameUii() {
    String unit = "icetruck-float";
    GreedyGame.showUII(unit);
    uiiShown("GreedyGame showUII", unit);
    ViewGroup content = activity.findViewById(android.R.id.content);
    GreedyGame.showFloat(unit);
    ShadowLooper.idleMainLooper();
    ViewGroup floatUnit = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    floatUnit.getChildAt(0).performClick();
    uiiShown("GreedyGame float unit tapped", unit);
    GreedyGame.removeFloat(unit);
    ShadowLooper.idleMainLooper();
  }

  /** Starts the engagement window that the SDK asked for, as Android does; its page closes it. */
  void uiiShown(String how, String unit) {
    ShadowLooper.idleMainLooper();
    Intent intent = shadowOf(app).getNextStartedActivity();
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
    uii.pause().stop().destroy();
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
