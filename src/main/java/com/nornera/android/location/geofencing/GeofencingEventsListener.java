package com.nornera.android.location.geofencing;

import android.content.Context;

import java.util.Collection;

/**
 * Registered by class for a category (InLocoPrivate.Geofencing.registerListener); the SDK makes it
 * with its public no-argument constructor and gives it the geofence events of that category.
 */
public interface GeofencingEventsListener {

    /**
     * @param transition the transition flags: 1 enter, 2 exit, 4 dwell, 8 polling
     * @param geofences  the geofences of the listener's category that triggered it
     */
    void onGeofenceEvent(Context context, int transition, Collection<SimpleGeofence> geofences);
}
