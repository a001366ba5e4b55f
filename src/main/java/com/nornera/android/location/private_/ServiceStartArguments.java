/*
 * Builds the client identification that a start command carries.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.private_.ClientIdentification;
import com.nornera.android.location.InLocoOptions;

/**
 * What the location service's start command carries.
 */
public final class ServiceStartArguments
{
    private ServiceStartArguments()
    {
    }

    public static ClientIdentification create(Context context)
    {
        // Reads the stored options on every call, so the next start uses a changed location key.
        return new ClientIdentification(InLocoOptions.getInstance(context).getLocationKey());
    }
}
