/*
 * Checks NotificationAdParser's rules on a server answer: a JSON object with no "ad" yields a null
 * ad, and an ad that lacks either a registration URL or a title is refused with
 * AdvertisementException.
 */
package com.nornera.android.ads.notification;

import static org.junit.Assert.*;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.NotificationAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdParserTest {
  /** No ad in the answer is no ad; an ad without a registration URL or anything to show is refused. */
  @Test public void refusesAdsThatCantBeShownOrCounted() throws Exception {
    assertNull(parse("{}"));
    assertEquals("Cones", parse("{ad:{title:'Cones',registration_url:'http://ads.test/r'}}").getTitle());
    assertRefused("{ad:{title:'Cones'}}");
    assertRefused("{ad:{registration_url:'http://ads.test/r'}}");
  }

  static NotificationAd parse(String response) throws Exception {
    // The parser is given null as its first argument; the JSON texts use single quotes and
    // unquoted keys, which org.json's lenient reader accepts.
    return new NotificationAdParser().parse(null, new JSONObject(response)).getAd();
  }

  static void assertRefused(String response) throws Exception {
    try {
      parse(response);
      // Reaching fail means the parser accepted the answer; its text becomes the failure message.
      fail(response);
    } catch (AdvertisementException expected) {
    }
  }
}
