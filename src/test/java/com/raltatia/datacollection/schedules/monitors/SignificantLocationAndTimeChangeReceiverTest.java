/*
 * Tests the two thresholds of SignificantLocationAndTimeChangeReceiver against a saved point and a
 * saved time. A move counts beyond about 30 metres. A time counts at 25 minutes or more later, and
 * never when it is earlier. The SDK context is set before each test so the save calls have one.
 */
package com.raltatia.datacollection.schedules.monitors;

import static com.raltatia.datacollection.schedules.monitors.SignificantLocationAndTimeChangeReceiver.isSignificantMove;
import static com.raltatia.datacollection.schedules.monitors.SignificantLocationAndTimeChangeReceiver.isTimeChangeSignificant;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.schedules.monitors.SignificantLocationAndTimeChangeReceiver.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignificantLocationAndTimeChangeReceiverTest {
  @Before public void sdkContext() {
    RaltaTiaNdcSdk.context = RuntimeEnvironment.getApplication();
  }

  @Test public void moveIsSignificantBeyond30MetresFromTheSavedPoint() {
    // Only latitude changes, so the distance is the difference times about 111 km per degree, e.g.
    // 0.0003 × 111,000 ≈ 33 m.
    SignificantLocationAndTimeChangeReceiver.saveLocation(new LatLng(52.52, 13.405));
    assertFalse(isSignificantMove(new LatLng(52.52025, 13.405)));  // about 28 m north
    assertTrue(isSignificantMove(new LatLng(52.5203, 13.405)));    // about 33 m north
  }

  @Test public void timeIsSignificantAfter25MinutesAndNeverBackwards() {
    SignificantLocationAndTimeChangeReceiver.saveTime(1000000L);
    // 2,500,000 − 1,000,000 = 1,500,000 ms, exactly 25 minutes, counts; one millisecond less does
    // not, so the bound is inclusive.
    assertTrue(isTimeChangeSignificant(2500000L));
    assertFalse(isTimeChangeSignificant(2499999L));
    // A time before the saved one is never significant, however far back it lies.
    assertFalse(isTimeChangeSignificant(500000L));
  }
}
