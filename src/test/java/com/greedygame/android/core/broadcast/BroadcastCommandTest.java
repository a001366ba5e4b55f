/*
 * Drives the SDK's broadcast command receiver the way the debugging tool does: each command goes
 * out as a com.greedygame.broadcast intent, and the test checks the acknowledgment broadcast back.
 * send() builds the request with a rising id, idles the main looper so the receiver runs, and
 * asserts exactly one new ack that is addressed to the tool and echoes the command and id. The
 * test goes through the API base, the version and discovery, then staging and clearing a campaign,
 * and finally checks that misaddressed or command-less requests get no ack.
 */
package com.greedygame.android.core.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.greedygame.android.GreedyGameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The debugging tool's commands, sent as broadcasts; each is acknowledged to the tool. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastCommandTest extends GreedyGameTestBase {
  static final String TOOL = "com.greedygame.debugtool";
  /**
   * Incremented before each send, so the first request carries 1; an ack with no id reads as the
   * default 0 and never matches.
   */
  int id;

  /**
   * Picks the acks out of all broadcasts the shadow application recorded, by their cmd extra of
   * "ack".
   */
  List<Intent> acks() {
    List<Intent> acks = new ArrayList<>();
    for (Intent intent : shadowOf(app).getBroadcastIntents()) {
      if ("ack".equals(intent.getStringExtra("cmd"))) acks.add(intent);
    }
    return acks;
  }

  Intent send(String cmd, String to, String value) {
    int before = acks().size();
    app.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("cmd", cmd).putExtra("to", to)
        .putExtra("from", TOOL).putExtra("id", ++id).putExtra("value", value));
    ShadowLooper.idleMainLooper();
    List<Intent> acks = acks();
    // Exactly one new ack per command; the command name serves as the failure message.
    assertEquals(cmd, before + 1, acks.size());
    // The new ack sits at index before, because recorded broadcasts keep their order.
    Intent ack = acks.get(before);
    assertEquals(TOOL, ack.getPackage());
    assertEquals(TOOL, ack.getStringExtra("to"));
    assertEquals(app.getPackageName(), ack.getStringExtra("from"));
    assertEquals(cmd, ack.getStringExtra("requestcmd"));
    assertEquals(id, ack.getIntExtra("id", 0));
    return ack;
  }

  /**
   * Addresses the command to this app's own package.
   */
  Intent send(String cmd, String value) {
    return send(cmd, app.getPackageName(), value);
  }

  @Test public void eachCommandIsCarriedOutAndAcknowledged() throws Exception {
    // With the preference cleared, get_api_base returns the SDK's built-in default.
    setPref("api_path", null);
    assertEquals("http://api.adserver.example/v1.6", send("get_api_base", null).getStringExtra("value"));
    assertTrue(send("set_api_base", server.base()).getBooleanExtra("success", false));
    assertEquals(server.base(), send("get_api_base", null).getStringExtra("value"));
    assertEquals("6.0.1", send("get_sdkv", null).getStringExtra("value"));
    // Discovery is answered even when it is addressed to another package, and the answer carries
    // the version and the feature list.
    Intent discovery = send("discovery", "any.other.app", null);
    assertEquals("6.0.1", discovery.getStringExtra("sdkv"));
    assertArrayEquals(new String[] {"beacon", "ima_sdk_3.4.0", "local_stage"}, discovery.getStringArrayExtra("features"));
    assertFalse(send("app_status", null).getBooleanExtra("is_staged", true));
    // Staging stores the JSON as given: get_staged returns it verbatim, and returns an empty
    // string once it is cleared.
    assertTrue(send("stage_init", "{campaign_id:''}").getBooleanExtra("success", false));
    Intent status = send("app_status", null);
    assertTrue(status.getBooleanExtra("is_staged", false));
    assertFalse(status.getBooleanExtra("logstatus", true));
    assertEquals("{campaign_id:''}", send("get_staged", null).getStringExtra("value"));
    assertTrue(send("clear_init", null).getBooleanExtra("success", false));
    assertEquals("", send("get_staged", null).getStringExtra("value"));
    send("reboot", null);

    int acks = acks().size();
    // One request is a non-discovery command for another package and the other has no cmd; neither
    // may be acknowledged.
    app.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("cmd", "get_sdkv").putExtra("to", "any.other.app"));
    app.sendBroadcast(new Intent("com.greedygame.broadcast").putExtra("to", app.getPackageName()));
    ShadowLooper.idleMainLooper();
    assertEquals(acks, acks().size());

    // The API base set earlier still points at the test server, and staging is cleared, so init
    // asks the server exactly once.
    unityInit();
    assertEquals(1, hits("/init?game_id=icetruck").size());
  }
}
