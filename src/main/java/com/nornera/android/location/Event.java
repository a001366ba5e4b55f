package com.nornera.android.location;

/**
 * Marker for events published on the event bus.
 */
public interface Event
{
}
