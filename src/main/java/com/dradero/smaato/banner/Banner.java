/*
 * Wraps a Smaato BannerView in the shared BannerBase lifecycle. The constructor gives the base a
 * fixed size derived from the dimension index, plus a factory that builds and configures the view.
 * The view starts hidden. The load hook and the public setters all act on the inherited banner
 * field, which holds the configured BannerView.
 */
package com.dradero.smaato.banner;

import android.app.Activity;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.dradero.smaato.IUnitySmaatoListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class Banner extends BannerBase<BannerView> {
  final static String TAG = "Unity-smaatoBanner";

  @Override
  protected String TAG() { return TAG; }

  @Override
  protected void loadRunsOnUiThread() {
    banner.asyncLoadNewBanner();
  }

  // Maps an AdDimension index to its banner size; unknown indexes fall back to 320x50.
  static BannerMode.FixedSize getBannerMode(int adDimension) {
    int width, height;
    // Example: index 2 gives 728x90. Any unlisted index, such as 5 or -1, takes the default and
    // gives 320x50, the same as index 0.
    switch (adDimension) {
      case 0: width = 320; height = 50; break;
      case 1: width = 300; height = 250; break;
      case 2: width = 728; height = 90; break;
      case 3: width = 120; height = 50; break;
      default: width = 320; height = 50; break;
    }
    return new BannerMode.FixedSize(width, height);
  }

  public Banner(
    final Activity activity, final int publisherId, final int adSpaceId, boolean autoLoad,
    final int adDimension, final boolean setCOPPA, final BannerStateListener stateListener,
    final IUnitySmaatoListener unityListener
  ) {
    // The size is computed right away from adDimension, while the factory captures the settings as
    // final locals and builds the view when it is run.
    super(activity, autoLoad, getBannerMode(adDimension), new Fn1<BannerView>() {
      @Override
      public BannerView run() {
        BannerView banner = new BannerView(activity);

        AdSettings adSettings = banner.getAdSettings();
        adSettings.setPublisherId(publisherId);
        adSettings.setAdspaceId(adSpaceId);
        // Here adDimension indexes AdDimension.values() directly, so an index outside that enum
        // throws ArrayIndexOutOfBoundsException instead of falling back to 320x50 as getBannerMode
        // does.
        adSettings.setAdDimension(AdDimension.values()[adDimension]);

        banner.getUserSettings().setCOPPA(setCOPPA);

        // Ad results reach the Unity listener through UnityBridge, while the state listener is
        // handed to the SDK unchanged.
        banner.addAdListener(new UnityBridge(unityListener));
        banner.setBannerStateListener(stateListener);
        banner.setScalingEnabled(false);

        return banner;
      }
    });

    // The banner is constructed hidden and shows nothing until visibility is set true again.
    setVisibility(false);
  }

  // Wrapper methods:

  public final void setAutoReloadEnabled(boolean enableAutoReload) {
    banner.setAutoReloadEnabled(enableAutoReload);
  }

  public final void setAutoReloadFrequency(int autoReloadFreqSeconds) {
    // The frequency is given in seconds and is passed straight to the SDK.
    banner.setAutoReloadFrequency(autoReloadFreqSeconds);
  }

  public void setKeywordList(String keywords) {
    banner.getUserSettings().setKeywordList(keywords);
  }

  public void setLocationUpdateEnabled(boolean enable) {
    banner.setLocationUpdateEnabled(enable);
  }

  public void setSearchQuery(String searchQuery) {
    banner.getUserSettings().setSearchQuery(searchQuery);
  }
}
