// Stand-in for Google Play services location (com.google.android.gms:play-services-location),
// which a device has and this build does not: the NorneRa ads SDK only checks that the class is
// there (ads.util.Dependencies) before it enables notification ads.
package com.google.android.gms.location;

/**
 * Has no members, whereas the library class gives the fused location and geofencing APIs.
 */
public final class LocationServices {
  private LocationServices() {}
}
