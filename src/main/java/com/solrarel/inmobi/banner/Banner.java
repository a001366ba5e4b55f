/*
 * Wraps InMobiBanner in BannerBase with a fixed size given by the caller. The factory creates the
 * view for the placement, configures auto refresh, and attaches the listener bridge.
 */
package com.solrarel.inmobi.banner;

import android.app.Activity;

import com.inmobi.ads.InMobiBanner;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.solrarel.inmobi.IUnityAdListener;

public class Banner extends BannerBase<InMobiBanner> {
  final static String TAG = "Unity-InMobiBanner";

  @Override
  protected String TAG() { return TAG; }

  public Banner(
    final Activity activity, final long placementId, final int refreshInterval, boolean autoLoad,
    int width, int height, final IUnityAdListener unityListener
  ) {
    super(
      activity, autoLoad, new BannerMode.FixedSize(width, height),
      new Fn1<InMobiBanner>() {
        @Override
        public InMobiBanner run() {
          InMobiBanner banner = new InMobiBanner(activity, placementId);
          // A refreshInterval of zero or less turns auto refresh off and leaves the interval
          // unset. For example, 30 enables refresh with an interval of 30, while 0 disables it.
          boolean autoRefresh = refreshInterval > 0;
          banner.setEnableAutoRefresh(autoRefresh);
          if (autoRefresh) banner.setRefreshInterval(refreshInterval);
          banner.setListener(new BannerAdListenerBridge(unityListener));
          return banner;
        }
      }
    );
  }

  @Override
  protected void loadRunsOnUiThread() {
    banner.load();
  }
}
