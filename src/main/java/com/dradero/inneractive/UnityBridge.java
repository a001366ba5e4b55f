/*
 * Static entry points that Unity calls to create Inneractive banners and interstitials on Unity's
 * current activity, to initialize the ad manager, and to set logging and video test mode. Both
 * creators share createConfig, which turns plain targeting numbers and strings into an
 * InneractiveUserConfig and leaves out values that mean "not given". init posts initialization to
 * the UI thread, so it returns before initialization has run.
 */
package com.dradero.inneractive;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.inneractive.api.ads.sdk.InneractiveVideoConfig;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
  public static Banner createBanner(
      final String appId, boolean isPortrait, final IUnityAdListener listener,
      final int refreshInterval, int age, int gender, String zipCode, final String keywords
  ) {
    return new Banner(
        UnityPlayer.currentActivity, isPortrait,
        appId, createConfig(age, gender, zipCode), refreshInterval, listener, keywords
    );
  }

  /**
   * An age of 0 or below and a null zipCode are skipped. gender is used as an index into
   * Gender.values(), so 0 picks the first constant and -1 skips it, while any other value outside
   * the enum's range throws ArrayIndexOutOfBoundsException.
   */
  static InneractiveUserConfig createConfig(int age, int gender, String zipCode) {
    // Starts from an empty config, so a call with age 0, gender -1 and a null zip code returns a
    // config with no user fields set.
    InneractiveUserConfig result = new InneractiveUserConfig();
    // GENERAL INFO
    if (age > 0) result = result.setAge(age);
    // -1 means the gender is not passed on
    if (gender != -1) result = result.setGender(InneractiveUserConfig.Gender.values()[gender]);
    if (zipCode != null) result = result.setZipCode(zipCode);
    return result;
  }

  public static Interstitial createInterstitial(
      final String appId, int age, int gender, String zipCode,
      final String keywords,
      final com.dradero.inneractive.interstitial.IUnityAdListener listener,
      final boolean isPortrait, final int skipMode
  ) {
    return new Interstitial(
        UnityPlayer.currentActivity, appId, createConfig(age, gender, zipCode), keywords, listener,
        isPortrait, skipMode
    );
  }

  public static void init() {
    // The activity is captured before posting, so the Runnable initializes with the activity that
    // was current at call time even if Unity's current activity later changes.
    final Activity activity = UnityPlayer.currentActivity;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        InneractiveAdManager.initialize(activity);
      }
    });
  }

  /**
   * Sets log level.
   */
  public static void setLogLevel(int value) {
    InneractiveAdManager.setLogLevel(value);
  }

  /**
   * Sets whether video ads are requested as test ads.
   */
  public static void setVideoTestMode(boolean value) {
    // When value is true, the config returned by useTestAd is sent; when false, a fresh default
    // config is sent rather than no call at all.
    InneractiveVideoConfig config = new InneractiveVideoConfig();
    config = value ? config.useTestAd() : config;
    InneractiveAdManager.setVideoParams(config);
  }
}
