/*
 * Helpers shared by the ads tests. newProcess resets every ads module, the SDK config, the service
 * locator, both stored option sets and the app context, then starts a server with ads for the
 * given units, so each test sees a first start. waitFor and drainBackground let tests wait for
 * work the SDK does on its own threads while pumping the Robolectric main looper. logged and
 * timesLogged count lines under the "NorneRa" log tag.
 */
package com.nornera.android.ads;

import android.app.Application;

import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.location.InLocoOptions;
import com.nornera.server.AdsServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs the ads SDK against the ads server stand-in, as a new process of the app would. */
public final class AdsTestSupport {
  private AdsTestSupport() {}

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /** The server with ads for the units; the SDK not started yet, with no stored options. */
  public static AdsServer newProcess(String... adUnits) throws IOException {
    AdsServer server = AdsServer.start(adUnits);
    // The module list is static, so enabling and resetting init on each module undoes a disable or
    // initialization left by an earlier test in the same JVM.
    for (AdsModules.ModuleBase module : AdsModules.allModules) {
      module.enable();
      module.resetInit();
    }
    SdkConfig.resetInstance();
    ServiceLocator.init(null);
    NorneRaOptions.reset(app());
    InLocoOptions.reset(app());
    AppContextHolder.setContext(app());
    return server;
  }

  /** Runs the main looper until the condition holds (the SDK's threads do the rest); 10 s at most. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    // 1000 rounds of a 10 ms sleep give the 10 s limit; the main looper is idled before each check
    // so callbacks the SDK posted to the main thread have run.
    for (int i = 0; i < 1000; i++) {
      ShadowLooper.idleMainLooper();
      if (condition.call()) return;
      Thread.sleep(10);
    }
    throw new AssertionError("timed out");
  }

  /** Waits until the SDK's background thread has run what it was given so far. */
  public static void drainBackground() throws Exception {
    final CountDownLatch done = new CountDownLatch(1);
    // The latch is counted down by a task queued behind whatever the SDK has already handed to
    // ThreadUtils.
    ThreadUtils.execute(done::countDown);
    if (!done.await(10, TimeUnit.SECONDS)) throw new AssertionError("timed out");
    // The extra 200 ms sleep and the looper idle give results posted back to the main thread a
    // chance to run before the caller asserts.
    Thread.sleep(200);
    ShadowLooper.idleMainLooper();
  }

  /** Whether the SDK logged a line with the text since the test began. */
  public static boolean logged(String text) {
    return timesLogged(text) > 0;
  }

  public static int timesLogged(String text) {
    int n = 0;
    // Only the "NorneRa" tag is searched and a match is a substring of the message, so a single
    // line holding the text twice still counts once.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NorneRa")) if (item.msg.contains(text)) n++;
    return n;
  }
}
