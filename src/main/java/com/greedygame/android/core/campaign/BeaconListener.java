/*
 * Tells a caller whether the campaign that was set has beacons.
 */
package com.greedygame.android.core.campaign;

/**
 * Told whether the campaign that was set has beacons.
 */
public interface BeaconListener {
    void onBeaconAvailable();

    void onBeaconNotAvailable();
}
