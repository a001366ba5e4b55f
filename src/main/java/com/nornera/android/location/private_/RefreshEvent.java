package com.nornera.android.location.private_;

import com.nornera.android.location.Event;

/**
 * Asks the components to refresh what they know.
 */
public class RefreshEvent implements Event
{
}
