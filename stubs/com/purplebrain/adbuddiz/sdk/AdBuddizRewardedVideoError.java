// Stand-in for the AdBuddiz SDK's rewarded video errors (Purple Brain's ad network library, not here).
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizRewardedVideoError { MISSING_PUBLISHER_KEY, NO_MORE_AVAILABLE_ADS }
