// Stand-in for the AdBuddiz SDK's interstitial errors (Purple Brain's ad network library, not here).
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizError { MISSING_PUBLISHER_KEY, NO_MORE_AVAILABLE_ADS }
