// Stand-in for the AdBuddiz SDK's interstitial callbacks (Purple Brain's ad network library, not here).
package com.purplebrain.adbuddiz.sdk;

public interface AdBuddizDelegate {
  void didCacheAd();
  void didShowAd();
  void didFailToShowAd(AdBuddizError error);
  void didClick();
  void didHideAd();
}
