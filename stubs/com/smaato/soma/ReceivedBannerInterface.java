// Stand-in for the Smaato SDK's received-banner result (an ad network's library, not here).
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {
  BannerStatus getStatus();
  ErrorCode getErrorCode();
}
