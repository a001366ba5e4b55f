// Stand-in for the Inneractive SDK's full-screen video settings (an ad network's library, not here).
package com.inneractive.api.ads.sdk;

public class InneractiveFullscreenVideoConfig {
  InterstitialVideoSkipMode skipMode = InterstitialVideoSkipMode.Default;
  InneractiveActivityOrientationMode orientation;

  public void setSkipMode(InterstitialVideoSkipMode skipMode) {
    this.skipMode = skipMode;
  }

  public void setActivityOrientationMode(InneractiveActivityOrientationMode orientation) {
    this.orientation = orientation;
  }

  @Override public String toString() {
    return "skip " + skipMode + ", " + orientation;
  }
}
