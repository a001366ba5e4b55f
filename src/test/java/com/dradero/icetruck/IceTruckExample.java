package com.dradero.icetruck;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dradero.tlplib.crash_reporting.UnityAssert;
import com.dradero.tlplib.crash_reporting.UnityError;
import com.dradero.tlplib.crash_reporting.UnityException;
import com.dradero.tlplib.crash_reporting.UnityLog;
import com.dradero.tlplib.crash_reporting.UnityMessageBase;
import com.dradero.tlplib.crash_reporting.UnityUnknown;
import com.dradero.tlplib.crash_reporting.UnityWarning;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.OneShotMonitorInstruction;
import com.raltatia.datacollection.schedules.timebased.OneShotReceiver;
import com.raltatia.datacollection.utils.PreferenceManager;
import com.sellerel.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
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
    dataCollection();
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

  /** RaltaTia data collection: Android's broadcasts and an alarm; each routine run is recorded. */
  void dataCollection() throws Exception {
    NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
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
      app.sendBroadcast(broadcast);
      ShadowLooper.idleMainLooper();
      print("data collection: broadcast " + broadcast.getAction());
    }
    OneShotMonitorInstruction report = new OneShotMonitorInstruction("daily_report");
    OneShotReceiver.scheduleAlarm(report, OneShotReceiver.createIntent(report), System.currentTimeMillis() + 60000);
    ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    ShadowLooper.idleMainLooper();
    print("data collection: one-shot alarm fired, routine daily_report has run: " + OneShotReceiver.hasRun(report));
    JSONArray records = new JSONArray(PreferenceManager.getSharedPreferences().getString(RoutineService.RECORDS, "[]"));
    for (int i = 0; i < records.length(); i++) print("  recorded " + records.getJSONObject(i));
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
