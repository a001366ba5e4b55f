/*
 * Wraps a fixed-size BravoTra banner in the shared BannerBase lifecycle. The constructor gives the
 * base class a factory that builds the banner view with the caller's listener and inventory hash,
 * and loading is handed to the view's own load call.
 */
package com.dradero.bravotra;

import android.app.Activity;

import com.bravotra.sdk.bannerads.Banner;
import com.bravotra.sdk.bannerads.BannerListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class TLPBanner extends BannerBase<Banner> {
  public TLPBanner(
      final Activity activity, final BannerListener listener, final String inventoryHash,
      final int width, final int height, boolean isPortrait
  ) {
    // The same width and height go both to the FixedSize mode and to the view the factory builds,
    // so the two sizes stay in step.
    super(activity, isPortrait, new BannerMode.FixedSize(width, height), new Fn1<Banner>() {
      @Override public Banner run() {
        Banner backing = new Banner(activity, width, height);
        backing.setListener(listener);
        backing.setInventoryHash(inventoryHash);
        return backing;
      }
    });
  }

  @Override protected String TAG() { return "Unity-BravoTraBanner"; }

  @Override protected void loadRunsOnUiThread() {
    banner.load();
  }
}
