// Stand-in for the InMobi SDK's banner view (an ad network's library, not here): a plain view that
// logs each request under the tag "InMobi" and answers it on the main looper, loaded for a positive
// placement id, failed (REQUEST_INVALID) otherwise.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class InMobiBanner extends View {
  public interface BannerAdListener {
    void onAdDismissed(InMobiBanner banner);
    void onAdDisplayed(InMobiBanner banner);
    void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);
    void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);
    void onAdLoadSucceeded(InMobiBanner banner);
    void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);
    void onUserLeftApplication(InMobiBanner banner);
  }

  final long placementId;
  boolean autoRefresh = true;
  int refreshInterval;
  BannerAdListener listener;

  public InMobiBanner(Context context, long placementId) {
    super(context);
    this.placementId = placementId;
  }

  public void setEnableAutoRefresh(boolean enabled) { autoRefresh = enabled; }

  public void setRefreshInterval(int seconds) { refreshInterval = seconds; }

  public void setListener(BannerAdListener listener) { this.listener = listener; }

  /**
   * Answers once, and the refresh settings are only logged, whereas InMobi reloads the banner
   * every refresh interval while auto refresh is on.
   */
  public void load() {
    Log.i("InMobi", "banner request " + placementId + ", auto refresh "
        + (autoRefresh ? "every " + refreshInterval + " s" : "off"));
    final InMobiAdRequestStatus failure = InMobiAdRequestStatus.forPlacement(placementId);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (listener == null) return;
        if (failure == null) listener.onAdLoadSucceeded(InMobiBanner.this);
        else listener.onAdLoadFailed(InMobiBanner.this, failure);
      }
    });
  }
}
