package com.nornera.android.location;

/**
 * Asks the running components to stop.
 */
class StopEvent implements Event
{
}
