/*
 * Immutable settings holding one value, the refresh interval; the default is 5 × 60 × 1000 =
 * 300000 ms.
 */
package com.nornera.android.location.private_;

/**
 * The location service's settings.
 */
public class ServiceConfig
{
    /**
     * Five minutes: the service stops when no start or refresh comes within it.
     */
    public static final long DEFAULT_REFRESH_INTERVAL = 5 * 60 * 1000L;

    /**
     * Stored as given, with no range check.
     */
    private final long refreshInterval;

    public ServiceConfig(long refreshInterval)
    {
        this.refreshInterval = refreshInterval;
    }

    public long getRefreshInterval()
    {
        return refreshInterval;
    }
}
