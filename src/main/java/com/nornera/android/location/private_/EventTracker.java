/*
 * Writes each tracked event to the info log together with the current client's key.
 */
package com.nornera.android.location.private_;

import android.util.Log;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ClientIdentification;

/**
 * Tracks the location service's events, each with the client it runs for.
 */
public class EventTracker
{
    private static final String TAG = LogHelper.getTag(EventTracker.class);

    public void track(String event)
    {
        // Read on every call, so the key follows the latest start command; with none stored the
        // line shows key null.
        ClientIdentification client = IdentificationStore.getIdentification();
        Log.i(TAG, event + " (key " + (client == null ? null : client.getAppKey()) + ")");
    }
}
