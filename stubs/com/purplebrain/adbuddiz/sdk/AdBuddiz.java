// Stand-in for the AdBuddiz SDK's facade (Purple Brain's ad network library, not here). It logs its
// settings under the tag "AdBuddiz" and answers on the main looper: with a non-empty publisher key
// a cache or fetch gives one ad (didCacheAd / didFetch), which a show then uses up (didShowAd /
// didComplete); without a key, or with no ad left, it reports the matching error.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdBuddiz {
  static final String TAG = "AdBuddiz";

  static String publisherKey;
  static AdBuddizDelegate delegate;
  static boolean cached;

  static boolean hasKey() {
    return publisherKey != null && !publisherKey.isEmpty();
  }

  public static void setPublisherKey(String key) { publisherKey = key; }

  public static void setDelegate(AdBuddizDelegate delegate) { AdBuddiz.delegate = delegate; }

  public static void setLogLevel(AdBuddizLogLevel level) { Log.i(TAG, "log level " + level); }

  public static void setTestModeActive() { Log.i(TAG, "test mode active"); }

  public static void cacheAds(Activity activity) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (!hasKey()) {
          if (delegate != null) delegate.didFailToShowAd(AdBuddizError.MISSING_PUBLISHER_KEY);
          return;
        }
        cached = true;
        if (delegate != null) delegate.didCacheAd();
      }
    });
  }

  public static boolean isReadyToShowAd(Activity activity) { return cached; }

  /** A placement is a non-empty name. */
  public static boolean isReadyToShowAd(Activity activity, String placement) {
    return cached && placement != null && !placement.isEmpty();
  }

  public static void showAd(Activity activity) { showAd(activity, "Default"); }

  public static void showAd(final Activity activity, final String placement) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        boolean ready = isReadyToShowAd(activity, placement);
        if (ready) cached = false;
        if (delegate == null) return;
        if (ready) {
          Log.i(TAG, "ad shown at " + placement);
          delegate.didShowAd();
        } else {
          delegate.didFailToShowAd(hasKey()
              ? AdBuddizError.NO_MORE_AVAILABLE_ADS : AdBuddizError.MISSING_PUBLISHER_KEY);
        }
      }
    });
  }

  public static class RewardedVideo {
    static AdBuddizRewardedVideoDelegate delegate;
    static boolean fetched;

    public static void setDelegate(AdBuddizRewardedVideoDelegate delegate) {
      RewardedVideo.delegate = delegate;
    }

    public static void setUserId(String userId) { Log.i(TAG, "rewarded video user " + userId); }

    public static void fetch(Activity activity) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          fetched = hasKey();
          if (delegate == null) return;
          if (fetched) delegate.didFetch();
          else delegate.didFail(AdBuddizRewardedVideoError.MISSING_PUBLISHER_KEY);
        }
      });
    }

    public static boolean isReadyToShow(Activity activity) { return fetched; }

    public static void show(Activity activity) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() {
          boolean ready = fetched;
          fetched = false;
          if (delegate == null) return;
          if (ready) delegate.didComplete();
          else delegate.didFail(AdBuddizRewardedVideoError.NO_MORE_AVAILABLE_ADS);
        }
      });
    }
  }
}
