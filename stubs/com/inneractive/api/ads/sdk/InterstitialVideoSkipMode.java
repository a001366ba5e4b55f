// Stand-in for the Inneractive SDK's video skip modes (an ad network's library, not here).
package com.inneractive.api.ads.sdk;

public enum InterstitialVideoSkipMode { Default, MinTime, Immediately, Disabled }
