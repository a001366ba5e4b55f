/*
 * Base for the SDK tests. Before each test it resets the SDK's singletons, starts a local test
 * server, points the api_path preference at that server and sets up a Unity player activity; after
 * each test it stops the server and resets again. Subclasses drive the SDK through unityInit. They
 * read results through unity(), which collects the messages logged under the Unity tag, and
 * through hits and awaitHits, which filter the requests the server recorded. Every waiting helper
 * rests on await, which runs the main looper in small steps because network answers are delivered
 * on it.
 */
package com.greedygame.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.LifecycleHelper;
import com.greedygame.android.core.campaign.TrackerManager;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.helper.DeviceHelper;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.platforms.unity.GreedyGame;
import com.greedygame.server.GreedyGameServer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The SDK's singletons outlive a test in Robolectric's sandbox: each test starts them afresh. */
public abstract class GreedyGameTestBase {
  protected GreedyGameServer server;
  protected Application app;
  protected ActivityController<UnityPlayerActivity> controller;
  protected Activity activity;

  @Before public void startGreedyGame() throws Exception {
    // The reset comes before the activity is built, so no singleton carries state from an earlier
    // test in the same sandbox.
    resetSdk();
    server = new GreedyGameServer();
    app = RuntimeEnvironment.getApplication();
    // Sends the SDK's requests to the test server through its stored preference;
    // BroadcastCommandTest reads the same value back with get_api_base.
    setPref("api_path", server.base());
    controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    activity = controller.get();
  }

  @After public void stopGreedyGame() throws Exception {
    server.stop();
    resetSdk();
  }

  protected void setPref(String key, String value) {
    // Uses commit, so the value is written before the next step reads it; a null value removes the
    // key.
    app.getSharedPreferences("greedygame", Context.MODE_PRIVATE).edit().putString(key, value).commit();
  }

  /** The Unity bridge's init, as the game calls it; waits until the campaign is decided. */
  protected void unityInit() throws Exception {
    GreedyGame.init("GreedyGameObject");
    // The wait ends once either availability callback has been logged, because both mean the
    // campaign was decided.
    await(new Callable<Boolean>() {
      @Override public Boolean call() {
        String all = unity().toString();
        return all.contains("GG_onAvailable") || all.contains("GG_onUnavailable");
      }
    });
  }

  /** The messages sent to Unity so far. */
  protected static List<String> unity() {
    List<String> messages = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
    return messages;
  }

  /** The server's hits that hold the given text. */
  protected List<String> hits(String text) {
    List<String> found = new ArrayList<>();
    for (String hit : server.hits()) if (hit.contains(text)) found.add(hit);
    return found;
  }

  /**
   * Returns every matching hit, possibly more than count. On timeout it returns whatever is there,
   * and the caller's assertion fails.
   */
  protected List<String> awaitHits(final String text, final int count) throws Exception {
    await(new Callable<Boolean>() {
      @Override public Boolean call() {
        return hits(text).size() >= count;
      }
    });
    return hits(text);
  }

  /** Runs the main looper until the condition holds (network answers come back on it). */
  protected static void await(Callable<Boolean> condition) throws Exception {
    // At most 500 rounds of about 10 ms, roughly five seconds. The sleep gives background threads
    // time to finish between idles. If the condition never holds, the loop just ends without
    // throwing.
    for (int i = 0; i < 500 && !condition.call(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    // One last idle runs anything posted by the final answer, even when the condition held at
    // once.
    ShadowLooper.idleMainLooper();
  }

  /**
   * Resets each singleton in place, so references held elsewhere stay valid. A fresh instance,
   * made through the private no-arg constructor, supplies its instance field values; static fields
   * such as the instance itself are skipped.
   */
  static void resetSdk() throws Exception {
    for (Object singleton : new Object[] {CampaignManager.getInstance(), FloatUnitManager.getInstance(),
        BeaconManager.getInstance(), TrackerManager.getInstance(), LifecycleHelper.getInstance(),
        UiiManager.getInstance(), SDKHelper.getInstance(), DeviceHelper.getInstance()}) {
      Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
      constructor.setAccessible(true);
      Object fresh = constructor.newInstance();
      for (Field field : singleton.getClass().getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers())) continue;
        field.setAccessible(true);
        field.set(singleton, field.get(fresh));
      }
    }
    // Set after the field copy, which would otherwise overwrite it.
    LifecycleHelper.getInstance().setActivityName(null);
  }
}
