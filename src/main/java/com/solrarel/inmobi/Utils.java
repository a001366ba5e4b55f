/*
 * Asks every enabled location provider for its cached fix and keeps the newest one by timestamp.
 * It never requests a fresh fix.
 */
package com.solrarel.inmobi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class Utils {
  /**
   * The newest last known fix over the device's location providers, or null when there is none or
   * the app may not read the location.
   */
  public static Location getLastKnownLocation(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager == null) return null;
    Location best = null;
    // getProviders(true) lists only enabled providers, so the fix of a disabled provider is never
    // considered.
    for (String provider : manager.getProviders(true)) {
      try {
        Location location = manager.getLastKnownLocation(provider);
        // A strictly later time wins, so on equal times the provider listed first is kept. For
        // example, fixes at 1000 and 2000 ms give the one at 2000.
        if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
      } catch (SecurityException e) {
        // This provider needs a permission the app does not hold.
      }
    }
    return best;
  }
}
