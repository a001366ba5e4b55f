package com.nornera.android.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dradero.nornera_data_monetization.NorneraDataMonetizationApplicationExtension;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.location.private_.Features;

import static org.junit.Assert.assertTrue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives the location SDK's threads and service the way Android would, for the tests. */
public final class LocationTestSupport {
  private LocationTestSupport() {}

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * The app's start in a new process (the SDK's statics still hold the last test's app): the
   * extension runs with what is stored under "NorneRaDataMonetization".
   */
  public static void appStart() {
    idle();
    InLocoOptions.reset(app());
    AppContextHolder.reset();
    newProcess();
    new NorneraDataMonetizationApplicationExtension().onCreatePostSuper(app());
    idle();
  }

  /** A new process: the features are not initialized yet (the stored options stay). */
  public static void newProcess() {
    for (Features.Feature f : new Features.Feature[] {Features.core, Features.location, Features.geofencing,
        Features.configurableModels, Features.permissions}) {
      f.resetInit();
      f.enable();
    }
  }

  /** Runs the main looper, the SDK's background thread and the location bus until all are idle. */
  public static void idle() {
    for (int i = 0; i < 50; i++) {
      ShadowLooper.idleMainLooper();
      Looper background = await(true);
      Looper bus = await(false);
      if (background.getQueue().isIdle() && bus.getQueue().isIdle() && Looper.getMainLooper().getQueue().isIdle()) {
        return;
      }
    }
  }

  /** Waits for the tasks queued on the thread so far; returns its looper. */
  private static Looper await(boolean background) {
    final CountDownLatch done = new CountDownLatch(1);
    final Looper[] looper = new Looper[1];
    Runnable count = new Runnable() {
      @Override public void run() {
        looper[0] = Looper.myLooper();
        done.countDown();
      }
    };
    if (background) {
      ThreadUtils.runInBackground(count);
    } else {
      new android.os.Handler(busLooper()).post(count);
    }
    try {
      assertTrue(done.await(5, TimeUnit.SECONDS));
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
    return looper[0];
  }

  static Looper busLooper() {
    return new EventBus().getHandler(null).getLooper();
  }

  /** The commands sent to NorneRaService since the last call. */
  public static List<Intent> serviceCommands() {
    List<Intent> commands = new ArrayList<>();
    for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) commands.add(i);
    return commands;
  }

  /** Lets Android hand the command to the service (created on the first one). */
  public static ServiceController<NorneRaService> deliver(ServiceController<NorneRaService> service, Intent command) {
    if (service == null) service = Robolectric.buildService(NorneRaService.class, command).create();
    service.withIntent(command).startCommand(0, 1);
    idle();
    return service;
  }

  /** How many lines containing the text were logged under the tag since the test began. */
  public static int logged(String tag, String text) {
    int n = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) n++;
    return n;
  }

  /** How many times the service was tracked doing the event ("service_start", ...). */
  public static int tracked(String event) {
    return logged("NorneRa.EventTracker", event + " (");
  }
}
