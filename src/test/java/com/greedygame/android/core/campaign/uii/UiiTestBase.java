/*
 * Base for the engagement-frame tests. Before each test it stages CAMPAIGN through the stage_init
 * preference and runs Unity's init, so the four float units are available. showUii starts the
 * window through Unity's showUII, checks that the started intent names GGUiiActivity, and builds
 * that activity from the intent. shown and find let tests reach the top frame and the views inside
 * it, and idle advances the main looper half a second so frame changes settle between steps.
 */
package com.greedygame.android.core.campaign.uii;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.greedygame.android.GreedyGameTestBase;
import com.greedygame.android.R;
import com.greedygame.android.platforms.unity.GreedyGame;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A campaign of engagement frames, staged as the debug tool does and made available through Unity's init. */
public abstract class UiiTestBase extends GreedyGameTestBase {
  static final String STORE = "market://details?id=com.example.shop";
  /**
   * Written with single quotes and @; stageCampaign swaps in double quotes and the server's base.
   * The web unit chains w1 to w2 by next; w1 has outside_close and clear_history false, and w3 has
   * width 80. The out and s frames point at the store URL. The video frame v1 leads to a page
   * frame, while last's video has no next.
   */
  static final String CAMPAIGN = "{'campaign_id':'uii-1','assets':["
      + "{'type':'float','id':'web','url':'@/creative/web.gif','entry_frame':'w1','frames':["
      + "{'id':'w1','url':'@/page/shop#one','next':'w2','clear_history':false,'style':{'outside_close':true}},"
      + "{'id':'w2','url':'@/page/shop#two'},{'id':'w3','url':'@/page/other','style':{'width':80}},{'id':'out','url':'" + STORE + "'}]},"
      + "{'type':'float','id':'store','url':'@/creative/store.gif','frames':[{'id':'s','url':'" + STORE + "'}]},"
      + "{'type':'float','id':'video','url':'@/creative/video.gif','frames':["
      + "{'id':'v1','type':'video','url':'@/video/ad.mp4','next':'end','trackers':["
      + "{'type':'impression','urls':['@/tracker/v-impression']},{'type':'start','urls':['@/tracker/v-start']},"
      + "{'type':'complete','urls':['@/tracker/v-complete']},{'type':'error','urls':['@/tracker/v-error']}]},"
      + "{'id':'end','url':'@/page/end'}]},"
      + "{'type':'float','id':'last','url':'@/creative/last.gif','frames':[{'id':'v2','type':'video','url':'@/video/ad.mp4'}]}]}";

  @Before public void stageCampaign() throws Exception {
    // Every single quote is replaced, so the JSON cannot contain an apostrophe as text.
    setPref("stage_init", CAMPAIGN.replace('\'', '"').replace("@", server.base()));
    unityInit();
  }

  /** Unity's showUII; the engagement window it starts, shown. */
  GGUiiActivity showUii(String unit) {
    GreedyGame.showUII(unit);
    ShadowLooper.idleMainLooper();
    // Takes the next started activity from the shadow application's queue; each call consumes one.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(GGUiiActivity.class.getName(), intent.getComponent().getClassName());
    GGUiiActivity uii = Robolectric.buildActivity(GGUiiActivity.class, intent).setup().get();
    idle();
    return uii;
  }

  static void idle() {
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
  }

  /** The frame on top of the window. */
  static Fragment shown(Activity uii) {
    idle();
    // Idles first, so a pending fragment transaction is committed before the container is looked
    // up.
    return uii.getFragmentManager().findFragmentById(R.id.container);
  }

  /**
   * Depth-first search that returns the first view of the given type, the given view included, or
   * null.
   */
  static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }
}
