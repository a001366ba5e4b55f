package com.nornera.android.location;

/**
 * Asks the running components to disable.
 */
class DisableEvent implements Event
{
}
