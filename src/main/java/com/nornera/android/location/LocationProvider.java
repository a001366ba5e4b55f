/*
 * Declares the location operations the geofencing code relies on: finding geofences for a request,
 * turning coordinates into an address, resolving details for a location, fetching places for
 * addresses and saving a batch of locations.
 */
package com.nornera.android.location;

import android.support.annotation.Nullable;

import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.Place;
import com.nornera.android.location.geofencing.GeofenceRequest;
import com.nornera.android.location.geofencing.GeofenceResponse;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.private_.LocationData;
import com.nornera.android.location.private_.LocationInfo;

import java.util.Collection;
import java.util.List;

/**
 * Location operations used by the Geofencing module.
 */
public interface LocationProvider
{
    /**
     * This method, getLocationInfo and saveLocations report failures as NorneRaException;
     * getAddress and fetchPlaces declare none.
     */
    GeofenceResponse findGeofence(GeofenceRequest request) throws NorneRaException;

    /**
     * May return null, so callers must handle a missing address for the given coordinates.
     */
    @Nullable
    SerializableAddress getAddress(double latitude, double longitude);

    /**
     * Can return null even when no exception is thrown.
     */
    @Nullable
    LocationInfo getLocationInfo(LocationData location) throws NorneRaException;

    /**
     * Returns the places directly and also takes a Callback whose result type is Void.
     */
    List<Place> fetchPlaces(Collection<String> address, Callback<Void> callback);

    void saveLocations(Collection<LocationData> locations) throws NorneRaException;
}
