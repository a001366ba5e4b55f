/*
 * Forwards each Inneractive interstitial callback to this package's Unity-side listener and drops
 * the SDK view arguments; errors become the ordinal of the InneractiveErrorCode. Unlike the banner
 * bridge, the listener field is public and not final, so it can be replaced after construction,
 * and later callbacks then go to the new listener.
 */
package com.dradero.inneractive.interstitial;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

public class InterstitialAdListenerBridge implements InneractiveInterstitialView.InneractiveInterstitialAdListener {
  public IUnityAdListener unity;

  public InterstitialAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
    unity.adWillOpenExternalApp();
  }

  @Override
  public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
    unity.internalBrowserDismissed();
  }

  @Override public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.clicked();
  }

  @Override public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.dismissed();
  }

  @Override public void inneractiveInterstitialFailed(
      InneractiveInterstitialView inneractiveInterstitialView, InneractiveErrorCode inneractiveErrorCode
  ) {
    // The number is the constant's position in InneractiveErrorCode, so Unity must decode it using
    // the same enum order.
    unity.failed(inneractiveErrorCode.ordinal());
  }

  @Override
  public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.loaded();
  }

  @Override public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.shown();
  }

  /**
   * Video completion is reported as its own call, apart from dismissed, so Unity can tell a
   * finished video from a closed ad.
   */
  @Override public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {
    unity.videoCompleted();
  }
}
