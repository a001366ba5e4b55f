package com.nornera.android.location;

/**
 * Asks the subscribed components to start.
 */
class StartEvent implements Event
{
}
