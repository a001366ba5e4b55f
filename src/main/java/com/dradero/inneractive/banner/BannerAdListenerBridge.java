/*
 * Forwards each Inneractive banner callback to the matching IUnityAdListener method and drops the
 * ad view argument, so the Unity side receives no SDK objects. Failures arrive as the error code's
 * ordinal. The bridge holds no state besides the listener it was built with.
 */
package com.dradero.inneractive.banner;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

public class BannerAdListenerBridge implements InneractiveAdView.InneractiveBannerAdListener {
  final IUnityAdListener unity;

  public BannerAdListenerBridge(IUnityAdListener unity) {
    this.unity = unity;
  }

  @Override public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
    unity.adWillOpenExternalApp();
  }

  @Override public void inneractiveBannerClicked(InneractiveAdView inneractiveAdView) {
    unity.clicked();
  }

  @Override public void inneractiveBannerCollapsed(InneractiveAdView inneractiveAdView) {
    unity.collapsed();
  }

  @Override public void inneractiveBannerExpanded(InneractiveAdView inneractiveAdView) {
    unity.expanded();
  }

  @Override public void inneractiveBannerFailed(
      InneractiveAdView inneractiveAdView, InneractiveErrorCode inneractiveErrorCode
  ) {
    // The ordinal is the constant's position in InneractiveErrorCode, so the Unity side must read
    // the number using the same enum order; for example, 0 means the first constant.
    unity.failed(inneractiveErrorCode.ordinal());
  }

  @Override public void inneractiveBannerLoaded(InneractiveAdView inneractiveAdView) {
    unity.loaded();
  }

  @Override public void inneractiveBannerResized(InneractiveAdView inneractiveAdView) {
    unity.resized();
  }

  @Override public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
    unity.internalBrowserDismissed();
  }
}
