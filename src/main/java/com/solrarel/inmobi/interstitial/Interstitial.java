/*
 * Adapts InMobiInterstitial to IStandardInterstitial, posting both load and show to the activity's
 * UI thread. The canBeReady flag gates isReady: it is set once load has run and cleared once show
 * has run, so after a show, isReady stays false until the next load even if the SDK reports ready.
 */
package com.solrarel.inmobi.interstitial;

import android.app.Activity;

import com.inmobi.ads.InMobiInterstitial;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class Interstitial implements IStandardInterstitial {
  final InMobiInterstitial backing;
  final Activity activity;

  public Interstitial(
    Activity activity, long placementId, InMobiInterstitial.InterstitialAdListener2 listener
  ) {
    this.activity = activity;
    this.backing = new InMobiInterstitial(activity, placementId, listener);
  }

  /**
   * The flag is volatile because it is written on the UI thread but may be read by isReady from
   * any thread.
   */
  volatile boolean canBeReady;
  @Override public boolean isReady() { return canBeReady && backing.isReady(); }

  @Override public void load() {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        backing.load();
        // The flag is set only after backing.load() returns on the UI thread, so isReady stays
        // false until this runnable has executed.
        canBeReady = true;
      }
    });
  }

  @Override public void show() {
    activity.runOnUiThread(new Runnable() {
      public void run() {
        backing.show();
        canBeReady = false;
      }
    });
  }
}
