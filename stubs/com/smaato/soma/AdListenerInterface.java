// Stand-in for the Smaato SDK's ad listener (an ad network's library, not here).
package com.smaato.soma;

import com.smaato.soma.exception.AdReceiveFailed;

public interface AdListenerInterface {
  void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner)
      throws AdReceiveFailed;
}
