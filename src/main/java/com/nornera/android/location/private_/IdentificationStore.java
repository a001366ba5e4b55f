/*
 * Static holder for the client identification shared between the service and its trackers.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.private_.ClientIdentification;

/**
 * The identification of the client the location service runs for, from its last start command.
 */
public final class IdentificationStore
{
    /**
     * volatile, so a value set on one thread is seen by readers on others; null until the first
     * set.
     */
    private static volatile ClientIdentification identification;

    private IdentificationStore()
    {
    }

    public static void setIdentification(ClientIdentification value)
    {
        identification = value;
    }

    public static ClientIdentification getIdentification()
    {
        return identification;
    }
}
