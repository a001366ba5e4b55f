/*
 * Checks how ServiceEnvironment handles a component whose start throws. Three Part components
 * record their starts and stops into the shared seen list. The lifecycle callback and the Logger
 * record into the same list. After idle drains the bus, the complete order of entries is asserted.
 */
package com.nornera.android.location;

import static com.nornera.android.location.LocationTestSupport.*;
import static org.junit.Assert.*;

import com.nornera.android.core.log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceEnvironmentTest {
  final List<String> seen = new ArrayList<>();

  /**
   * Records into the test's seen list; the part named broken throws from onStart so that its start
   * fails.
   */
  class Part extends ServiceComponent {
    final String name;

    Part(EventBus bus, String name) {
      super(bus);
      this.name = name;
    }

    @Override protected void onStart() {
      if (name.equals("broken")) throw new IllegalStateException("cannot start");
      seen.add(name + " started");
    }

    @Override protected void onStop() {
      seen.add(name + " stopped");
    }
  }

  /** A part that fails to start stops the environment once, as the controller sets it up (initialized twice). */
  @Test public void aFailingComponentStopsTheEnvironmentOnce() {
    EventBus bus = new EventBus();
    ServiceEnvironment environment = new ServiceEnvironment(app(), bus, new ServiceEnvironment.LifecycleCallback() {
      @Override public void onStarted() {
        seen.add("environment started");
      }

      @Override public void onStopped() {
        seen.add("environment stopped");
      }
    }, Arrays.<ServiceComponent>asList(new Part(bus, "gps"), new Part(bus, "broken"), new Part(bus, "wifi")),
        new Logger() {
          @Override public void logError(String tag, Throwable error, String category) {
            seen.add(category + " " + error.getMessage());
          }
        });
    // The bus is started before initialize, so work the environment posts to it runs when idle
    // pumps the bus looper.
    bus.start();
    environment.initialize();
    environment.runWhenReady(new Runnable() {
      @Override public void run() {
        seen.add("task");
      }
    });
    idle();
    // The expected order shows several things: the queued task runs before any component starts,
    // and the broken part's error is logged once. Only the parts that started are stopped, the
    // environment stops once, and onStarted is never called.
    assertEquals(Arrays.asList("task", "gps started", "wifi started", "error cannot start", "gps stopped",
        "wifi stopped", "environment stopped"), seen);
    assertTrue(environment.isFinished());
  }
}
