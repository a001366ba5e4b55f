// Stand-in for the Smaato SDK's banner view (an ad network's library, not here): a plain view that
// logs each request with its settings under the tag "Smaato" and answers it on the main looper:
// SUCCESS for a positive publisher and ad space id, else ERROR with UNKNOWN_PUBLISHER_ID (publisher
// id not positive) or NETWORK_NO_FILL (ad space id not positive).
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends View implements AdDownloaderInterface {
  static final String TAG = "Smaato";

  final AdSettings adSettings = new AdSettings();
  final UserSettings userSettings = new UserSettings();
  final List<AdListenerInterface> listeners = new ArrayList<>();
  boolean autoReload, locationUpdate;
  int autoReloadSeconds;

  public BannerView(Context context) {
    super(context);
  }

  public AdSettings getAdSettings() { return adSettings; }

  public UserSettings getUserSettings() { return userSettings; }

  public void addAdListener(AdListenerInterface listener) { listeners.add(listener); }

  public void setBannerStateListener(BannerStateListener listener) {}

  public void setScalingEnabled(boolean enabled) {}

  public void setAutoReloadEnabled(boolean enabled) { autoReload = enabled; }

  public void setAutoReloadFrequency(int seconds) { autoReloadSeconds = seconds; }

  public void setLocationUpdateEnabled(boolean enabled) { locationUpdate = enabled; }

  public void asyncLoadNewBanner() {
    Log.i(TAG, "request publisher " + adSettings.publisherId + ", ad space " + adSettings.adspaceId
        + ", " + adSettings.dimension + ", COPPA " + userSettings.coppa + ", keywords "
        + userSettings.keywords + ", search " + userSettings.searchQuery + ", auto reload "
        + autoReload + " every " + autoReloadSeconds + " s, location updates " + locationUpdate);
    final ErrorCode error = adSettings.publisherId <= 0 ? ErrorCode.UNKNOWN_PUBLISHER_ID
        : adSettings.adspaceId <= 0 ? ErrorCode.NETWORK_NO_FILL : ErrorCode.NO_ERROR;
    final ReceivedBannerInterface received = new ReceivedBannerInterface() {
      @Override public BannerStatus getStatus() {
        return error == ErrorCode.NO_ERROR ? BannerStatus.SUCCESS : BannerStatus.ERROR;
      }

      @Override public ErrorCode getErrorCode() { return error; }
    };
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        for (AdListenerInterface listener : listeners) {
          try {
            listener.onReceiveAd(BannerView.this, received);
          } catch (AdReceiveFailed e) {
            Log.w(TAG, "ad listener failed", e);
          }
        }
      }
    });
  }
}
