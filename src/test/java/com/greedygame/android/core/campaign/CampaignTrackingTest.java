/*
 * Tests the tracking done for an available campaign: start and stop events on activity resume and
 * pause, repeating beacons, and impression trackers that fire once the served units have been
 * requested. Most tests stage a campaign through the stage_init preference, so init takes it
 * locally instead of asking the server. They then drive the activity controller and the main
 * looper and count the test server's hits. Where a test checks that something did not happen, it
 * sleeps briefly first so that any late request would have arrived.
 */
package com.greedygame.android.core.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.GreedyGameTestBase;
import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Lifecycle events, beacons and impression trackers of an available campaign. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTrackingTest extends GreedyGameTestBase {

  /** Stages a campaign (the debug tool's local stage) with the given extra JSON members. */
  void stage(String members) throws Exception {
    // BASE becomes the test server's base, so asset and tracker URLs reach it. members is spliced
    // in before assets, so a non-empty value must end with a comma.
    setPref("stage_init", ("{campaign_id:'mix-2', random:'s1', impressions:['BASE/tracker/impression'], " + members
        + " assets:[{type:'float', id:'f', url:'BASE/creative/f.gif'}, {type:'native', id:'n', url:'BASE/creative/n.gif'}]}")
        .replace("BASE", server.base()));
    unityInit();
    assertTrue(unity().toString(), unity().toString().contains("GG_onAvailable"));
    // No /init hit proves the staged campaign was used instead of the server.
    assertEquals(0, hits("/init").size());
  }

  @Test public void activityResumeAndPauseSendStartAndStopEvents() throws Exception {
    unityInit();
    controller.pause();
    controller.resume();
    // Pause sends ggstop and resume sends ggstart; both name the activity and the server's
    // campaign id.
    String stop = awaitHits("event=ggstop", 1).get(0);
    String start = awaitHits("event=ggstart", 1).get(0);
    assertTrue(stop, stop.contains("activity=UnityPlayerActivity&") && stop.contains("&campaign_id=icetruck-"));
    assertTrue(start, start.contains("activity=UnityPlayerActivity&") && start.contains("&campaign_id=icetruck-"));
  }

  @Test public void campaignWithoutLifecycleSendsNoEvents() throws Exception {
    stage("lifecycle:false, beacons:[{url:['BASE/tracker/beacon']}],");
    controller.pause();
    controller.resume();
    // Waiting for both creatives shows the campaign was loaded before the absence of events is
    // checked.
    awaitHits("/creative/", 2);
    Thread.sleep(300);
    assertEquals(0, hits("/event").size());
  }

  @Test public void beaconsFireEachTickWhileTheGameRuns() throws Exception {
    // The first beacon has two URLs, a 2000 ms tick and repeat_count 1. The second has only a tick
    // and no URLs, so only the first beacon's URLs are counted.
    stage("beacons:[{url:['BASE/tracker/beacon?b=1', 'BASE/tracker/beacon?b=2'], tick:2000, repeat_count:1},"
        + " {tick:1000}],");
    // Two seconds of looper time give one tick, which fires both URLs: 2 hits.
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(2, awaitHits("/tracker/beacon", 2).size());
    controller.pause();
    // Five seconds pass while paused with no new hits.
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    Thread.sleep(300);
    assertEquals(2, hits("/tracker/beacon").size());
    controller.resume();
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    // Resuming brings one more tick, for 4 hits. The count then stays at 4, so the beacon ran two
    // rounds in all.
    assertEquals(4, awaitHits("/tracker/beacon", 4).size());
    ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    Thread.sleep(300);
    assertEquals(4, hits("/tracker/beacon").size());
  }

  @Test public void beaconsLoadedAfterASessionStartRunAtOnce() throws Exception {
    // Session beacons are started before any campaign exists; a campaign staged afterwards still
    // runs its beacon.
    BeaconManager.getInstance().startSessionBeacons();
    stage("beacons:[{url:['BASE/tracker/beacon']}],");
    ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    assertEquals(1, awaitHits("/tracker/beacon", 1).size());
  }

  @Test public void impressionsFireOnceWhenEachUnitTypeWasServed() throws Exception {
    stage("");
    // The float unit is requested twice, yet no impression is sent until the native unit is served
    // too.
    GreedyGame.getFloatUnitPath("f");
    GreedyGame.getFloatUnitPath("f");
    Thread.sleep(300);
    ShadowLooper.idleMainLooper();
    assertEquals(0, hits("/tracker/impression").size());
    GreedyGame.getNativeUnitPath("n");
    assertEquals(1, awaitHits("/tracker/impression", 1).size());
    // Requesting the units again sends no second impression.
    GreedyGame.getNativeUnitPath("n");
    GreedyGame.getFloatUnitPath("f");
    Thread.sleep(300);
    assertEquals(1, hits("/tracker/impression").size());
  }
}
