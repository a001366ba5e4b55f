// Stand-in for the Inneractive SDK's load errors (an ad network's library, not here).
package com.inneractive.api.ads.sdk;

public enum InneractiveErrorCode { INVALID_INPUT }
