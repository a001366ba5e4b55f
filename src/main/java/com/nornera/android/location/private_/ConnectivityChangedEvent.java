package com.nornera.android.location.private_;

import com.nornera.android.location.Event;

/**
 * The device's network connection changed.
 */
public class ConnectivityChangedEvent implements Event
{
}
