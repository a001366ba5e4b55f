/*
 * Forwards each InMobi banner callback to the same-named method on the Unity listener. The banner
 * reference and the interaction and reward maps are dropped, so Unity receives no per-ad details
 * except on load failure.
 */
package com.solrarel.inmobi.banner;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.solrarel.inmobi.IUnityAdListener;

import java.util.Map;

public class BannerAdListenerBridge implements InMobiBanner.BannerAdListener {
  final IUnityAdListener unity;

  public BannerAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override public void onAdDismissed(InMobiBanner inMobiBanner) { unity.onAdDismissed(); }

  @Override public void onAdDisplayed(InMobiBanner inMobiBanner) { unity.onAdDisplayed(); }

  @Override
  public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
    unity.onAdInteraction();
  }

  @Override public void onAdLoadFailed(
    InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus
  ) {
    // The status code is sent as its enum ordinal, so the Unity side must decode it using the same
    // declaration order as InMobi's status code enum.
    unity.onAdLoadFailed(
      inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage()
    );
  }

  @Override public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
    unity.onAdLoadSucceeded();
  }

  @Override
  public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
    unity.onAdRewardActionCompleted();
  }

  @Override public void onUserLeftApplication(InMobiBanner inMobiBanner) {
    unity.onUserLeftApplication();
  }
}
