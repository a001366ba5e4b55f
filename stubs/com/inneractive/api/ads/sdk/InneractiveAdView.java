// Stand-in for the Inneractive SDK's banner view (an ad network's library, not here): a plain view
// that logs each request under the tag "Inneractive" and answers it on the main looper, loaded
// for a non-empty app id, failed (INVALID_INPUT) for an empty one.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class InneractiveAdView extends View {
  public enum AdType { Banner }

  public interface InneractiveBannerAdListener {
    void inneractiveAdWillOpenExternalApp(InneractiveAdView view);
    void inneractiveBannerClicked(InneractiveAdView view);
    void inneractiveBannerCollapsed(InneractiveAdView view);
    void inneractiveBannerExpanded(InneractiveAdView view);
    void inneractiveBannerFailed(InneractiveAdView view, InneractiveErrorCode errorCode);
    void inneractiveBannerLoaded(InneractiveAdView view);
    void inneractiveBannerResized(InneractiveAdView view);
    void inneractiveInternalBrowserDismissed(InneractiveAdView view);
  }

  final String appId;
  InneractiveUserConfig user;
  String keywords;
  int refreshInterval;
  InneractiveBannerAdListener listener;
  boolean destroyed;

  public InneractiveAdView(Context context, String appId, AdType adType) {
    super(context);
    this.appId = appId;
  }

  public void setUserParams(InneractiveUserConfig user) { this.user = user; }

  public void setKeywords(String keywords) { this.keywords = keywords; }

  public void setRefreshInterval(int seconds) { refreshInterval = seconds; }

  public void setBannerAdListener(InneractiveBannerAdListener listener) { this.listener = listener; }

  public void destroy() {
    destroyed = true;
    Log.i(InneractiveAdManager.TAG, "banner " + appId + " destroyed");
  }

  public void loadAd() {
    Log.i(InneractiveAdManager.TAG, "banner request " + appId + ": " + user + ", keywords "
        + keywords + ", refresh " + refreshInterval + " s");
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (destroyed || listener == null) return;
        if (appId != null && !appId.isEmpty()) {
          listener.inneractiveBannerLoaded(InneractiveAdView.this);
        } else {
          listener.inneractiveBannerFailed(InneractiveAdView.this, InneractiveErrorCode.INVALID_INPUT);
        }
      }
    });
  }
}
