/*
 * Implements the shared interstitial interface over an Inneractive interstitial view. The
 * constructor builds and configures the view on the UI thread, and load, show and destroy also
 * post their SDK calls there, so each call returns before its work runs. Because construction is
 * posted too, backing stays null until the constructor's Runnable has run. isReady checks for this
 * case. Posted Runnables run in the order they were queued, so a load or show queued after
 * construction finds the view already built.
 */
package com.dradero.inneractive.interstitial;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveActivityOrientationMode;
import com.inneractive.api.ads.sdk.InneractiveFullscreenVideoConfig;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.inneractive.api.ads.sdk.InterstitialVideoSkipMode;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class Interstitial implements IStandardInterstitial {
  final Activity activity;
  /** volatile because it is set on the UI thread and read by isReady on the game's thread. */
  volatile InneractiveInterstitialView backing;

  public Interstitial(
      final Activity activity, final String appId,
      final InneractiveUserConfig config, final String keywords,
      final IUnityAdListener listener, final boolean isPortrait, final int skipMode
  ) {
    this.activity = activity;
    // skipMode, isPortrait, config and keywords are read inside this Runnable, which is why they
    // are final parameters.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing = new InneractiveInterstitialView(activity, appId);
        if (config != null) {
          backing.setUserParams(config);
        }
        if (keywords != null) backing.setKeywords(keywords);
        backing.setInterstitialAdListener(new InterstitialAdListenerBridge(listener));
        final InneractiveFullscreenVideoConfig videoConfig = new InneractiveFullscreenVideoConfig();
        // Skip values that are not recognized fall back to Default; see parseModeFromInt.
        videoConfig.setSkipMode(parseModeFromInt(skipMode));
        videoConfig.setActivityOrientationMode(isPortrait
            ? InneractiveActivityOrientationMode.SENSOR_PORTRAIT
            : InneractiveActivityOrientationMode.SENSOR_LANDSCAPE
        );
        backing.setVideoConfig(videoConfig);
      }
    });
  }

  public void destroy() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing.destroy();
      }
    });
  }

  /**
   * The null check covers calls made before the constructor's Runnable has run, so they report not
   * ready instead of throwing.
   */
  @Override public boolean isReady() { return backing != null && backing.isReady(); }

  @Override public void load() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing.loadAd();
      }
    });
  }

  /**
   * Maps the int from Unity to a skip mode: 0 gives Default, 1 MinTime, 2 Immediately and 3
   * Disabled. Any other value, such as -1 or 4, gives Default.
   */
  InterstitialVideoSkipMode parseModeFromInt(int value) {
    InterstitialVideoSkipMode mode;
    switch (value) {
      case 0:
        mode = InterstitialVideoSkipMode.Default;
        break;
      case 1:
        mode = InterstitialVideoSkipMode.MinTime;
        break;
      case 2:
        mode = InterstitialVideoSkipMode.Immediately;
        break;
      case 3:
        mode = InterstitialVideoSkipMode.Disabled;
        break;
      default:
        mode = InterstitialVideoSkipMode.Default;
    }
    return mode;
  }

  @Override public void show() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        backing.showAd();
      }
    });
  }
}
