package com.nornera.android.location;

/**
 * Contains the location event actions supported by the API.
 */
public class LocationActions
{
	/**
	 * The action of visit events.
	 */
	public static final String ACTION_VISIT_EVENT = "com.nornera.android.location.VISIT_EVENT";

    /**
     * The extras key of the location in visit events.
     */
    public static final String ACTION_VISIT_EVENT_EXTRAS_LOCATION = "com.nornera.android.location.EXTRAS_LOCATION";
}
