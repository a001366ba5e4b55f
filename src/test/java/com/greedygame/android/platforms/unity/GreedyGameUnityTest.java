/*
 * Tests the Unity bridge end to end against the test server: init's messages to the Unity object,
 * failures at init or at download, paths to the downloaded creatives, placement and removal of
 * float units, units added to the app's own layout, and the stop event sent on a forced exit. Each
 * test follows unityInit with calls on the bridge or on FloatUnitManager. It then checks the
 * activity's content view, the logged Unity messages or the server's hits.
 */
package com.greedygame.android.platforms.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.GreedyGameTestBase;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.helper.EventIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GreedyGameUnityTest extends GreedyGameTestBase {
  /**
   * The unit id in the campaign that the test server returns.
   */
  static final String UNIT = "icetruck-float";

  @Test public void initFindsDownloadsAndMakesTheCampaignAvailable() throws Exception {
    unityInit();
    // Progress is reported once, at 100, between found and available.
    assertEquals(Arrays.asList("GreedyGameObject.GG_onFound()", "GreedyGameObject.GG_onProgress(100)",
        "GreedyGameObject.GG_onAvailable()"), unity());
    assertEquals(1, hits("/init?game_id=icetruck&engine=unity").size());
  }

  @Test public void failedInitMakesTheCampaignUnavailable() throws Exception {
    ViewGroup content = activity.findViewById(android.R.id.content);
    int before = content.getChildCount();
    // A float shown before init fails must not stay on screen; the child count is checked against
    // before once init has failed.
    FloatUnitManager.getInstance().show(activity, UNIT);
    // With the server stopped, init cannot reach it, and the only message is unavailable.
    server.stop();
    unityInit();
    assertEquals(Arrays.asList("GreedyGameObject.GG_onUnavailable()"), unity());
    assertNull(GreedyGame.getFloatUnitPath(UNIT));
    assertEquals(before, content.getChildCount());
  }

  @Test public void failedDownloadMakesTheCampaignUnavailable() throws Exception {
    // A staged asset at a path the server does not serve fails to download after found; the server
    // still records one request for it.
    setPref("stage_init", "{campaign_id:'c-1', assets:[{type:'float', id:'f', url:'" + server.base() + "/none.gif'}]}");
    unityInit();
    assertEquals(Arrays.asList("GreedyGameObject.GG_onFound()", "GreedyGameObject.GG_onUnavailable()"), unity());
    assertEquals(1, hits("/none.gif").size());
  }

  @Test public void unitPathsGiveTheDownloadedCreative() throws Exception {
    assertNull(GreedyGame.getFloatUnitPath(UNIT));
    unityInit();
    String path = GreedyGame.getFloatUnitPath(UNIT);
    // Creatives live under the files dir in greedygame/, in a folder that starts with the campaign
    // id and has a units/ subfolder; the file is a GIF.
    assertTrue(path, path.startsWith(new File(app.getFilesDir(), "greedygame/icetruck-").getPath()));
    assertTrue(path, path.endsWith("/units/" + new File(path).getName()) && path.endsWith(".gif"));
    assertEquals("GIF8", new String(Files.readAllBytes(new File(path).toPath()), "US-ASCII").substring(0, 4));
    // For this unit, the float and native paths are the same file.
    assertEquals(path, GreedyGame.getNativeUnitPath(UNIT));
    assertNull(GreedyGame.getFloatUnitPath("other"));
    // Once the file is deleted the path is null again, so a path is given only while its file
    // exists.
    new File(path).delete();
    assertNull(GreedyGame.getFloatUnitPath(UNIT));
  }

  @Test public void floatUnitsShowAtTheirPlaceAndGo() throws Exception {
    unityInit();
    ViewGroup content = activity.findViewById(android.R.id.content);
    int before = content.getChildCount();
    GreedyGame.showFloat(UNIT);
    ShadowLooper.idleMainLooper();
    assertEquals(before + 1, content.getChildCount());
    FrameLayout master = (FrameLayout) content.getChildAt(before);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) master.getLayoutParams();
    float density = activity.getResources().getDisplayMetrics().density;
    // The unit is 64 by 48 dp; at density 2, for example, that is 128 by 96 px.
    int width = Math.round(64 * density), height = Math.round(48 * density);
    int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    assertEquals(width, params.width);
    assertEquals(height, params.height);
    // The unit is centred at 90% of the width but kept at least half its width from the right
    // edge: with a 480 px screen and a 128 px unit, min(432, 416) - 64 = 352.
    assertEquals(Math.min((int) (screenWidth * 0.9), screenWidth - width / 2) - width / 2, params.leftMargin);
    // Vertically the centre sits at 10% of the height, but no less than half the unit's height:
    // with an 800 px screen and a 96 px unit, max(80, 48) - 48 = 32.
    assertEquals(Math.max((int) (screenHeight * 0.1), height / 2) - height / 2, params.topMargin);
    ViewGroup unit = (ViewGroup) master.getChildAt(0);
    assertEquals(1, unit.getChildCount());

    GreedyGame.removeFloat(UNIT);
    ShadowLooper.idleMainLooper();
    assertEquals(before, content.getChildCount());
    // Showing the unit twice still adds only one master view, and removeAllFloat removes it.
    GreedyGame.showFloat(UNIT);
    GreedyGame.showFloat(UNIT);
    ShadowLooper.idleMainLooper();
    assertEquals(before + 1, content.getChildCount());
    GreedyGame.removeAllFloat();
    ShadowLooper.idleMainLooper();
    assertEquals(before, content.getChildCount());
  }

  @Test public void unitsInTheAppsOwnFrameLeaveTheFrameInPlace() throws Exception {
    unityInit();
    ViewGroup content = activity.findViewById(android.R.id.content);
    FrameLayout own = new FrameLayout(activity);
    own.addView(new View(activity));
    content.addView(own);
    FloatUnitManager units = FloatUnitManager.getInstance();
    // A unit placed in the app's own frame is removed without moving that frame out of the content
    // view, and the frame's original child stays.
    own.addView(units.create(activity, UNIT));
    units.remove(UNIT);
    assertSame(content, own.getParent());
    assertEquals(1, own.getChildCount());

    own.addView(units.create(activity, UNIT));
    // removeCurrentFloatUnit followed by refresh leaves the app's frame the same way.
    units.show(activity, UNIT).removeCurrentFloatUnit();
    units.refresh();
    assertSame(content, own.getParent());
    assertEquals(1, own.getChildCount());
  }

  @Test public void forcedExitSendsTheStopEvent() throws Exception {
    unityInit();
    GreedyGame.forcedExit();
    // A forced exit starts the event service; the test runs it by hand, because Robolectric only
    // records started services.
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals(EventIntentService.ACTION, intent.getAction());
    Robolectric.buildIntentService(EventIntentService.class, intent).create().startCommand(0, 1);
    String hit = awaitHits("forced_exit=1", 1).get(0);
    // The stop event is posted with forced_exit=1, ahead of the event name and the game id.
    assertTrue(hit, hit.startsWith("POST /v1.6/event activity=UnityPlayerActivity&campaign_id=icetruck-")
        && hit.endsWith("&forced_exit=1&event=ggstop&game_id=icetruck"));
  }
}
