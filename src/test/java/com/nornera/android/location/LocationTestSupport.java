package com.nornera.android.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.location.private_.Features;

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

  /** A new process: the features are not initialized yet (the stored options stay). */
  public static void newProcess() {
    for (Features.Feature f : new Features.Feature[] {Features.core, Features.location, Features.geofencing,
        Features.configurableModels, Features.permissions}) {
      f.resetInit();
      f.enable();
    }
  }

  /** Runs the main looper and waits for the SDK's background thread and the location bus. */
  public static void idle() {
    for (int i = 0; i < 3; i++) {
      ShadowLooper.idleMainLooper();
      await(ThreadUtils.class);
      await(EventBus.class);
    }
    ShadowLooper.idleMainLooper();
  }

  private static void await(Class<?> owner) {
    final CountDownLatch done = new CountDownLatch(1);
    Runnable count = new Runnable() {
      @Override public void run() {
        done.countDown();
      }
    };
    if (owner == ThreadUtils.class) {
      ThreadUtils.runInBackground(count);
    } else {
      new android.os.Handler(busLooper()).post(count);
    }
    try {
      done.await(5, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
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

  /** Whether a line containing the text was logged under the tag since the test began. */
  public static boolean logged(String tag, String text) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
    return false;
  }
}
