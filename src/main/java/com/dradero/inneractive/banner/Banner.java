/*
 * Adapts an Inneractive ad view to BannerBase as a 320 by 50 banner. The constructor gives the
 * base class a factory that builds the view, applies only the optional settings that were
 * supplied, and routes SDK events through BannerAdListenerBridge to the Unity listener. Loading
 * calls the view's loadAd, and teardown destroys the view after the base class's own teardown.
 */
package com.dradero.inneractive.banner;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

public class Banner extends BannerBase<InneractiveAdView> {
  public Banner(
      Activity activity, boolean isPortrait, final String appId,
      final InneractiveUserConfig config, final int refreshInterval,
      final IUnityAdListener listener, final String keywords
  ) {
    super(activity, isPortrait, new BannerMode.FixedSize(320, 50), new Fn1<InneractiveAdView>() {
      @Override public InneractiveAdView run() {
        // Uses UnityPlayer.currentActivity rather than the constructor's activity argument, so the
        // view binds to whatever activity Unity has current when the factory runs.
        final InneractiveAdView backing = new InneractiveAdView(
            UnityPlayer.currentActivity, appId, InneractiveAdView.AdType.Banner
        );
        if (config != null) backing.setUserParams(config);
        if (keywords != null) backing.setKeywords(keywords);
        // A value of 0 leaves the refresh interval at whatever the SDK uses by default.
        if (refreshInterval != 0) backing.setRefreshInterval(refreshInterval);
        backing.setBannerAdListener(new BannerAdListenerBridge(listener));
        return backing;
      }
    });
  }

  @Override protected String TAG() {
    return "Unity-InneractiveBanner";
  }

  @Override protected void beforeDestroyRunsOnUiThread() {
    // The base class's teardown runs first; only after it does the SDK view get destroyed.
    super.beforeDestroyRunsOnUiThread();
    banner.destroy();
  }

  @Override protected void loadRunsOnUiThread() {
    banner.loadAd();
  }
}
