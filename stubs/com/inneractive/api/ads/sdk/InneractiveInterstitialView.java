// Stand-in for the Inneractive SDK's interstitial (an ad network's library, not here): it logs
// each request under the tag "Inneractive" and answers it on the main looper, loaded (and ready)
// for a non-empty app id, failed (INVALID_INPUT) for an empty one; showing a ready ad uses it up.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InneractiveInterstitialView {
  public interface InneractiveInterstitialAdListener {
    void inneractiveAdWillOpenExternalApp(InneractiveAdView view);
    void inneractiveInternalBrowserDismissed(InneractiveAdView view);
    void inneractiveInterstitialClicked(InneractiveInterstitialView view);
    void inneractiveInterstitialDismissed(InneractiveInterstitialView view);
    void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);
    void inneractiveInterstitialLoaded(InneractiveInterstitialView view);
    void inneractiveInterstitialShown(InneractiveInterstitialView view);
    void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);
  }

  final String appId;
  InneractiveUserConfig user;
  String keywords;
  InneractiveInterstitialAdListener listener;
  InneractiveFullscreenVideoConfig videoConfig = new InneractiveFullscreenVideoConfig();
  boolean ready, destroyed;

  public InneractiveInterstitialView(Context context, String appId) {
    this.appId = appId;
  }

  public void setUserParams(InneractiveUserConfig user) { this.user = user; }

  public void setKeywords(String keywords) { this.keywords = keywords; }

  public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
    this.listener = listener;
  }

  public void setVideoConfig(InneractiveFullscreenVideoConfig videoConfig) {
    this.videoConfig = videoConfig;
  }

  public boolean isReady() { return ready && !destroyed; }

  public void loadAd() {
    Log.i(InneractiveAdManager.TAG, "interstitial request " + appId + ": " + user + ", keywords "
        + keywords);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (destroyed || listener == null) return;
        if (appId != null && !appId.isEmpty()) {
          ready = true;
          listener.inneractiveInterstitialLoaded(InneractiveInterstitialView.this);
        } else {
          listener.inneractiveInterstitialFailed(
              InneractiveInterstitialView.this, InneractiveErrorCode.INVALID_INPUT
          );
        }
      }
    });
  }

  public void showAd() {
    if (!isReady()) return;
    ready = false;
    Log.i(InneractiveAdManager.TAG, "interstitial " + appId + " shown: " + videoConfig);
    if (listener != null) listener.inneractiveInterstitialShown(this);
  }

  public void destroy() {
    destroyed = true;
    Log.i(InneractiveAdManager.TAG, "interstitial " + appId + " destroyed");
  }
}
