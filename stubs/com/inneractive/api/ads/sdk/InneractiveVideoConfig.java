// Stand-in for the Inneractive SDK's video request settings (an ad network's library, not here).
package com.inneractive.api.ads.sdk;

public class InneractiveVideoConfig {
  boolean testAd;

  public InneractiveVideoConfig useTestAd() {
    testAd = true;
    return this;
  }

  @Override public String toString() {
    return testAd ? "test ads" : "live ads";
  }
}
