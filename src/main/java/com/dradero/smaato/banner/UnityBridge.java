/*
 * Translates Smaato ad-receive callbacks into Unity listener calls. An ERROR status with
 * NETWORK_NO_FILL becomes onNoFill, and any other error becomes onBannerLoadFailed with the error
 * code's text.
 */
package com.dradero.smaato.banner;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.dradero.smaato.IUnitySmaatoListener;

public class UnityBridge implements AdListenerInterface {
  IUnitySmaatoListener unityListener;

  public UnityBridge(IUnitySmaatoListener unityListener) {
    this.unityListener = unityListener;
  }

  @Override public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) throws AdReceiveFailed {
    // Only ERROR counts as a failure, and every other banner status is reported as ready.
    if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
      ErrorCode errorCode = receivedBannerInterface.getErrorCode();
      if (errorCode == ErrorCode.NETWORK_NO_FILL)
        unityListener.onNoFill();
      else
        unityListener.onBannerLoadFailed(errorCode.toString());
    } else
      unityListener.onBannerReady();
  }
}
