/*
 * Robolectric tests of NorneRaService's lifecycle. Each test turns tracking on or sends
 * broadcaster commands, then send and deliver pass the single resulting command to the service.
 * The test then checks which events the tracker logged and whether the service stopped. setUp
 * starts the app fresh and stores a location key before any command is sent. The controller is
 * kept in a field so that later commands reach the same service instance.
 */
package com.nornera.android.location;

import static com.nornera.android.location.LocationTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nornera.android.core.private_.ClientIdentification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NorneRaServiceTest {
  /**
   * Null until the first delivered command creates the service; send reuses it after that.
   */
  ServiceController<NorneRaService> service;

  @Before public void setUp() {
    appStart();
    // The first test reads this key back from the start command's ClientIdentification extra.
    InLocoOptions.getInstance(app()).setLocationKey("key-1");
  }

  /** Sends a command the way the SDK does and lets Android deliver it. */
  private void send(Runnable sender) {
    sender.run();
    List<Intent> commands = serviceCommands();
    // Each SDK call must produce exactly one command; none or several fails the send.
    assertEquals(1, commands.size());
    service = deliver(service, commands.get(0));
  }

  private void start() {
    send(() -> InLoco.setLocationTrackingEnabled(app(), true));
  }

  private boolean stopped() {
    // getNextStoppedService consumes the stop, so each check sees only the stops since the
    // previous check.
    Intent stop = shadowOf(app()).getNextStoppedService();
    return stop != null && stop.getComponent().getClassName().equals(NorneRaService.class.getName());
  }

  @Test public void trackingOnStartsAndOffDisables() {
    InLoco.setLocationTrackingEnabled(app(), true);
    assertTrue(InLoco.isLocationTrackingEnabled(app()));
    Intent start = serviceCommands().get(0);
    // The action string and the extra key are compared verbatim, which ties the test to the
    // command's exact format.
    assertEquals("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", start.getAction());
    assertEquals("key-1", ((ClientIdentification) start.getSerializableExtra(
        "com.nornera.android.JWV1TK0SGGR4Q6I61OY9")).getAppKey());
    service = deliver(null, start);
    assertEquals(1, tracked("environment_started"));

    send(() -> InLoco.setLocationTrackingEnabled(app(), false));
    assertFalse(InLoco.isLocationTrackingEnabled(app()));
    assertEquals(1, tracked("service_disable"));
    assertEquals(1, tracked("environment_finished"));
    assertTrue(stopped());
  }

  @Test public void stopEndsTheEnvironmentAndAStartBringsItBack() {
    start();
    send(() -> LocationBroadcaster.Commands.stop(app()));
    assertEquals(1, tracked("service_stop"));
    assertEquals(1, tracked("environment_finished"));
    assertTrue(stopped());

    start();
    assertEquals(2, tracked("service_start"));
    assertEquals(2, tracked("environment_started"));
    // a stop while the environment is down stops the service at once
    send(() -> LocationBroadcaster.Commands.stop(app()));
    send(() -> LocationBroadcaster.Commands.stop(app()));
    // The tracker logs a finish for every one of the three stops, including the stop sent while
    // the environment was already down.
    assertEquals(3, tracked("environment_finished"));
  }

  @Test public void idleTimerStopsTheServiceUnlessRefreshed() {
    start();
    // After four minutes the refresh restarts the idle timer. Four more minutes do not stop the
    // service and two beyond that do, so the timeout lies above four and at most six minutes after
    // the last refresh.
    ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
    send(() -> LocationBroadcaster.Commands.refresh(app()));
    ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
    idle();
    assertFalse(stopped());
    ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
    idle();
    assertEquals(1, tracked("environment_finished"));
    assertTrue(stopped());
  }

  @Test public void commandsBeforeLocationIsInitializedStopTheService() {
    // Only the features are reset, so the command reaches a service whose location feature is not
    // initialized yet.
    newProcess();
    InLoco.setLocationTrackingEnabled(app(), true);
    service = deliver(null, serviceCommands().get(0));
    // The service ended itself without the SDK stopping it, and no further command or start event
    // follows.
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    assertTrue(serviceCommands().isEmpty());
    assertEquals(0, tracked("service_start"));
  }
}
