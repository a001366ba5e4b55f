package com.nornera.android.location;

/**
 * An event without data.
 */
class EmptyEvent implements Event
{
}
