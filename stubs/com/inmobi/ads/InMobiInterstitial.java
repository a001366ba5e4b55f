// Stand-in for the InMobi SDK's interstitial (an ad network's library, not here): a load is
// answered on the main looper, received and loaded (and ready) for a positive placement id, failed
// (REQUEST_INVALID) otherwise; showing a ready ad uses it up, showing none fails.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class InMobiInterstitial {
  public interface InterstitialAdListener2 {
    void onAdDismissed(InMobiInterstitial ad);
    void onAdDisplayFailed(InMobiInterstitial ad);
    void onAdDisplayed(InMobiInterstitial ad);
    void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
    void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
    void onAdLoadSucceeded(InMobiInterstitial ad);
    void onAdReceived(InMobiInterstitial ad);
    void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
    void onAdWillDisplay(InMobiInterstitial ad);
    void onUserLeftApplication(InMobiInterstitial ad);
  }

  final long placementId;
  final InterstitialAdListener2 listener;
  boolean ready;

  /**
   * The context is ignored here.
   */
  public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
    this.placementId = placementId;
    this.listener = listener;
  }

  public boolean isReady() { return ready; }

  public void load() {
    Log.i("InMobi", "interstitial request " + placementId);
    final InMobiAdRequestStatus failure = InMobiAdRequestStatus.forPlacement(placementId);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (failure != null) {
          listener.onAdLoadFailed(InMobiInterstitial.this, failure);
          return;
        }
        ready = true;
        listener.onAdReceived(InMobiInterstitial.this);
        listener.onAdLoadSucceeded(InMobiInterstitial.this);
      }
    });
  }

  /**
   * Shows nothing and never calls onAdDismissed, whereas InMobi opens a full-screen ad and reports
   * onAdDismissed when the user closes it.
   */
  public void show() {
    if (!ready) {
      listener.onAdDisplayFailed(this);
      return;
    }
    ready = false;
    listener.onAdWillDisplay(this);
    listener.onAdDisplayed(this);
  }
}
