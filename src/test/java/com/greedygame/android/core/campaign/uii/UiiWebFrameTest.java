/*
 * Tests the web frames of the engagement window: the entry page loaded ahead of time, moving
 * between frames through the page's JavaScript interface, the back stack, frame sizes taken from
 * styles, closing by outside click or by button, and URLs that open outside the window.
 * loadedAhead returns the web view UiiManager holds for a frame of the web unit, so a test can
 * check that the shown view is that same instance. js reaches the object registered under the name
 * Uii, which the page's script calls.
 */
package com.greedygame.android.core.campaign.uii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.uii.web.JavaScriptInterface;
import com.greedygame.android.core.campaign.uii.web.UiiWebView;
import com.greedygame.android.core.campaign.uii.web.WebFragment;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UiiWebFrameTest extends UiiTestBase {

  static UiiWebView page(Fragment frame) {
    return find(frame.getView(), UiiWebView.class);
  }

  static JavaScriptInterface js(UiiWebView page) {
    return (JavaScriptInterface) shadowOf(page).getJavascriptInterface("Uii");
  }

  /**
   * Resolves frameId through getNextFrameConfiguration and returns the web view the manager holds
   * for that configuration.
   */
  UiiWebView loadedAhead(String frameId) {
    UiiManager manager = UiiManager.getInstance();
    return manager.getEngagementWebview("web", manager.getNextFrameConfiguration("web", frameId));
  }

  @Test public void showUiiShowsTheEntryPageLoadedAhead() throws Exception {
    GGUiiActivity uii = showUii("web");
    Fragment frame = shown(uii);
    assertTrue(frame instanceof WebFragment);
    assertSame(loadedAhead("w1"), page(frame));
    // w1 and w2 differ only in their URL fragment and share one view, while w3's other page gets
    // its own.
    assertSame(loadedAhead("w1"), loadedAhead("w2"));
    assertNotSame(loadedAhead("w1"), loadedAhead("w3"));
    // The preloaded page is only resumed by script, not loaded again.
    assertEquals("javascript:sdk_resume()", shadowOf(page(frame)).getLastLoadedUrl());
    String open = awaitHits("event=gg_adopen", 1).get(0);
    assertTrue(open, open.contains("unit_id=web"));
  }

  @Test public void pageCommandsMoveBetweenFramesAndClose() {
    GGUiiActivity uii = showUii("web");
    Fragment first = shown(uii);
    UiiWebView shop = page(first);

    // nextFrame follows w1's next to w2 and adds one back-stack entry; the same page view moves
    // into the new fragment.
    js(shop).nextFrame();
    Fragment second = shown(uii);
    assertNotSame(first, second);
    assertSame(shop, page(second));
    assertEquals(1, uii.getFragmentManager().getBackStackEntryCount());

    // previousFrame pops back to the same first fragment and the same view.
    js(shop).previousFrame();
    assertSame(first, shown(uii));
    assertSame(shop, page(first));
    assertEquals(0, uii.getFragmentManager().getBackStackEntryCount());

    // changeFrame jumps to a frame by its id.
    js(shop).changeFrame("w3");
    assertSame(loadedAhead("w3"), page(shown(uii)));
    assertFalse(uii.isFinishing());

    // close finishes the window once the looper runs.
    js(loadedAhead("w3")).close();
    ShadowLooper.idleMainLooper();
    assertTrue(uii.isFinishing());
  }

  @Test public void previousAfterAFrameThatClearsHistoryCloses() {
    GGUiiActivity uii = showUii("web");
    UiiWebView shop = page(shown(uii));
    js(shop).nextFrame();
    idle();
    assertEquals(1, uii.getFragmentManager().getBackStackEntryCount());
    // After moving from w2 to w3 the back stack is empty, so previousFrame on w3 has nothing to
    // return to and closes the window.
    js(shop).changeFrame("w3");
    assertSame(loadedAhead("w3"), page(shown(uii)));
    assertEquals(0, uii.getFragmentManager().getBackStackEntryCount());

    js(loadedAhead("w3")).previousFrame();
    ShadowLooper.idleMainLooper();
    assertTrue(uii.isFinishing());
  }

  @Test public void framesTakeTheirStyleSizeWithinTheirMargins() {
    GGUiiActivity uii = showUii("web");
    UiiWebView shop = page(shown(uii));
    DisplayMetrics screen = uii.getResources().getDisplayMetrics();
    js(shop).nextFrame();
    idle();
    // w2 has no style, so it takes the screen minus a 5% margin on each side; for example, 1000 px
    // gives 1000 - 2 * 50 = 900.
    assertEquals(screen.widthPixels - 2 * (screen.widthPixels * 5 / 100), GGUiiActivity.getWidth());
    assertEquals(screen.heightPixels - 2 * (screen.heightPixels * 5 / 100), GGUiiActivity.getHeight());

    js(shop).changeFrame("w3");
    idle();
    ViewGroup.LayoutParams params = uii.findViewById(R.id.container).getLayoutParams();
    // w3's width of 80 is a percentage: 80% of a 1000 px screen is 800 px, and the height fills
    // the parent.
    assertEquals(screen.widthPixels * 80 / 100, params.width);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
  }

  @Test public void windowClosesByOutsideClickOnlyWhenTheStyleSaysSoAndByItsButton() {
    GGUiiActivity outsideClose = showUii("web");
    // w1's outside_close lets a click on the engagement frame close the window.
    outsideClose.findViewById(R.id.engagement_frame).performClick();
    assertTrue(outsideClose.isFinishing());

    // last's frame has no style, so a click on the frame is ignored and only the close button
    // inside it closes the window.
    GGUiiActivity uii = showUii("last");
    UiiFrame frame = uii.findViewById(R.id.engagement_frame);
    frame.performClick();
    assertFalse(uii.isFinishing());
    find(frame, CloseImageView.class).performClick();
    assertTrue(uii.isFinishing());
  }

  @Test public void externalUrlsOpenOutside() throws Exception {
    // The store unit's only frame is an external URL, so the first activity started is an
    // ACTION_VIEW for it, and a click event is sent.
    GreedyGame.showUII("store");
    ShadowLooper.idleMainLooper();
    Intent store = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals(STORE, store.getDataString());
    String click = awaitHits("event=gg_adclick", 1).get(0);
    assertTrue(click, click.contains("unit_id=store"));

    GGUiiActivity uii = showUii("web");
    UiiWebView shop = page(shown(uii));
    WebViewClient client = shadowOf(shop).getWebViewClient();
    // A tel: URL is handed to an outside activity and returns true, so the page does not load it.
    assertTrue(client.shouldOverrideUrlLoading(shop, "tel:123"));
    assertEquals("tel:123", shadowOf(app).getNextStartedActivity().getDataString());
    // A URL on the test server stays in the page, with {game_id} replaced by the game's id before
    // loading.
    assertTrue(client.shouldOverrideUrlLoading(shop, server.base() + "/page/shop?game={game_id}"));
    assertEquals(server.base() + "/page/shop?game=icetruck", shadowOf(shop).getLastLoadedUrl());

    // Changing to the frame with the store URL opens it outside and closes the window.
    js(shop).changeFrame("out");
    ShadowLooper.idleMainLooper();
    assertEquals(STORE, shadowOf(app).getNextStartedActivity().getDataString());
    assertTrue(uii.isFinishing());
  }
}
