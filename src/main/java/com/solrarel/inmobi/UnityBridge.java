/*
 * Static entry points that let Unity create InMobi ads and set SDK options, all bound to
 * UnityPlayer.currentActivity. The factories wrap the Unity listener in the matching bridge, and
 * init runs SDK setup on the UI thread.
 */
package com.solrarel.inmobi;

import android.app.Activity;
import android.location.Location;

import com.inmobi.sdk.InMobiSdk;
import com.solrarel.inmobi.banner.Banner;
import com.solrarel.inmobi.interstitial.Interstitial;
import com.solrarel.inmobi.interstitial.InterstitialAdListenerBridge;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
  public static Interstitial createInterstitial(long placementId, IUnityAdListener unityListener) {
    return new Interstitial(
      UnityPlayer.currentActivity, placementId, new InterstitialAdListenerBridge(unityListener)
    );
  }

  public static Banner createBanner(
    long placementId, boolean autoLoad, int width, int height, int refreshInterval, IUnityAdListener unityListener
  ) {
    // The Banner constructor takes refreshInterval before autoLoad, so the arguments are reordered
    // relative to this method's parameters.
    return new Banner(
      UnityPlayer.currentActivity, placementId, refreshInterval, autoLoad, width, height, unityListener
    );
  }

  public static String getVersion() { return InMobiSdk.getVersion(); }

  public static void init(final String accountId) {
    final Activity current = UnityPlayer.currentActivity;
    // Setup is queued on the UI thread, so init returns before the SDK has been initialised.
    current.runOnUiThread(new Runnable() {
      public void run() {
        InMobiSdk.init(current, accountId);
        Location loc = Utils.getLastKnownLocation(current);
        // A null location means none is known yet, in which case the SDK location is left unset.
        if (loc != null) InMobiSdk.setLocation(loc);
      }
    });
  }

  public static void setAgeGroup(int ageGroup) {
    // The int is an ordinal into the SDK enum, so a value outside its range throws
    // ArrayIndexOutOfBoundsException. The gender and log level setters below work the same way.
    InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.values()[ageGroup]);
  }

  public static void setGender(int gender) {
    InMobiSdk.setGender(InMobiSdk.Gender.values()[gender]);
  }

  public static void setLogLevel(int logLevel) {
    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.values()[logLevel]);
  }
}
