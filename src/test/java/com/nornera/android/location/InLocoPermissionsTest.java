/*
 * Checks InLoco's location permission requests. With tracking on, they reach Android as a
 * permission request intent that the test answers by hand, and the listener gets each permission's
 * result. With tracking off, they only log. answer() reads the request the activity made, feeds
 * back grant codes in the order of the names, and returns the names asked for.
 */
package com.nornera.android.location;

import static com.nornera.android.location.LocationTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class InLocoPermissionsTest {
  static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
  static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
  Activity activity;
  Map<String, String> results;
  final PermissionsListener listener = new PermissionsListener() {
    @Override public void onPermissionRequestCompleted(HashMap<String, PermissionResult> answer) {
      // The results are copied into a TreeMap so toString lists permissions in sorted order, which
      // keeps the string comparisons stable.
      results = new TreeMap<>();
      for (Map.Entry<String, PermissionResult> e : answer.entrySet()) results.put(e.getKey(), e.getValue().toString());
    }
  };

  @Before public void setUp() {
    // The log flag is stored before appStart so the SDK logs, which the tracking-off test counts.
    app().getSharedPreferences("NorneRaDataMonetization", 0).edit().putBoolean("logEnabled", true).commit();
    appStart();
    activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
  }

  /** The Android permission request the activity made, answered by the user with the results. */
  private String[] answer(int... grants) {
    // Idling first lets the request the SDK posted reach the activity before the shadow hands over
    // the started-for-result intent.
    ShadowLooper.idleMainLooper();
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.intent.getAction());
    String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    // The grant codes use Android's values, 0 for granted and -1 for denied, in the same order as
    // the names.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants));
    ShadowLooper.idleMainLooper();
    return names;
  }

  @Test public void requestsGoToAndroidAndTheListenerGetsTheAnswers() {
    InLoco.setLocationTrackingEnabled(app(), true);
    InLoco.requestLocationPermission(activity, true);
    // Both the fine and the coarse request ask only for FINE; answer(-1) denies it and answer(0)
    // grants it.
    assertArrayEquals(new String[] {FINE}, answer(-1));
    InLoco.requestCoarseLocationPermission(activity, true);
    assertArrayEquals(new String[] {FINE}, answer(0));

    InLoco.requestPermissions(activity, new String[] {FINE, COARSE}, true, listener);
    assertArrayEquals(new String[] {FINE, COARSE}, answer(0, -1));
    // Each permission that was asked is reported with "(asked)" after its result.
    assertEquals("{" + COARSE + "=denied (asked), " + FINE + "=granted (asked)}", results.toString());

    // denied before and not to be asked again: the listener gets the state at once
    shadowOf(app()).grantPermissions(FINE);
    // FINE is already granted and COARSE has a rationale to show. With asking off, no request is
    // started and the listener gets the current states at once.
    shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(COARSE, true);
    InLoco.requestPermissions(activity, new String[] {FINE, COARSE}, false, listener);
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals("{" + COARSE + "=denied, " + FINE + "=granted}", results.toString());
  }

  @Test public void withTrackingOffTheRequestsOnlyLog() {
    InLoco.requestLocationPermission(activity, true);
    InLoco.requestPermissions(activity, new String[] {FINE}, true, listener);
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertNull(results);
    // Each of the two calls logs the warning once, so it appears twice, and the listener is never
    // called.
    assertEquals(2, logged("NorneRa", "You have to activate Background Location Tracking"));
  }
}
