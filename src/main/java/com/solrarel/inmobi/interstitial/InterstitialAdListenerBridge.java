/*
 * Forwards every InMobi interstitial callback to the same-named method on the Unity listener,
 * dropping the interstitial reference and the interaction and reward maps. Unlike the banner
 * bridge, it also relays display failure, ad received, and will-display events, so Unity can
 * follow the whole show sequence.
 */
package com.solrarel.inmobi.interstitial;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.solrarel.inmobi.IUnityAdListener;

import java.util.Map;

public class InterstitialAdListenerBridge implements InMobiInterstitial.InterstitialAdListener2 {
  final IUnityAdListener unity;

  public InterstitialAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
    unity.onAdDismissed();
  }

  @Override public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
    unity.onAdDisplayFailed();
  }

  @Override public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
    unity.onAdDisplayed();
  }

  @Override
  public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
    unity.onAdInteraction();
  }

  @Override
  public void onAdLoadFailed(
      InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus
  ) {
    // The status code is sent as its enum ordinal plus the SDK message, so the Unity side must
    // decode it in the same declaration order as InMobi's status code enum.
    unity.onAdLoadFailed(
      inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage()
    );
  }

  @Override public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
    unity.onAdLoadSucceeded();
  }

  /**
   * Received and load succeeded are distinct SDK events, and each is forwarded separately without
   * being merged.
   */
  @Override public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
    unity.onAdReceived();
  }

  @Override
  public void onAdRewardActionCompleted(
    InMobiInterstitial inMobiInterstitial, Map<Object, Object> map
  ) {
    unity.onAdRewardActionCompleted();
  }

  /**
   * This fires before the ad appears, whereas onAdDisplayed follows it, so Unity can react before
   * the interstitial covers the screen.
   */
  @Override public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
    unity.onAdWillDisplay();
  }

  @Override public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
    unity.onUserLeftApplication();
  }
}
