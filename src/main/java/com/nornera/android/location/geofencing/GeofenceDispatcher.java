/*
 * Forwards a received broadcast to NorneRaService as an explicit service start.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.NorneRaService;

/**
 * Hands a broadcast the location receiver got to the location service, with its action and
 * extras.
 */
public final class GeofenceDispatcher
{
    private GeofenceDispatcher()
    {
    }

    public static void dispatch(Context context, Intent intent)
    {
        // The copy keeps the broadcast's action and extras; setClass then makes it explicit, so
        // only that service receives it.
        Intent command = new Intent(intent);
        command.setClass(context, NorneRaService.class);
        try
        {
            context.startService(command);
        }
        catch (IllegalStateException e)
        {
            // From the background on Android O and later; the broadcast is dropped.
        }
    }
}
