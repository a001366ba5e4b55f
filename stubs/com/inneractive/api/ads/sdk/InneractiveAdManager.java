// Stand-in for the Inneractive ad SDK's manager (com.inneractive.api.ads.sdk, an ad network's
// library, not here): it only logs, under the tag "Inneractive", the settings it is given.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.util.Log;

public class InneractiveAdManager {
  static final String TAG = "Inneractive";

  public static void initialize(Context context) {
    Log.i(TAG, "initialize " + context.getPackageName());
  }

  public static void setLogLevel(int level) {
    Log.i(TAG, "log level " + level);
  }

  public static void setVideoParams(InneractiveVideoConfig config) {
    Log.i(TAG, "video params: " + config);
  }
}
