// Stand-in for the Smaato SDK's load error codes (an ad network's library, not here).
package com.smaato.soma;

public enum ErrorCode { NO_ERROR, NETWORK_NO_FILL, UNKNOWN_PUBLISHER_ID }
