/*
 * Starts and stops only through ServiceComponent's bus requests, keeping the default empty hooks.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.location.EventBus;
import com.nornera.android.location.ServiceComponent;

/**
 * The location service's activity recognition part; it starts and stops with the service. The device and
 * server work behind it are not part of this app.
 */
public class ActivityRecognizer extends ServiceComponent
{
    /**
     * The only way to build one, as the constructor is private; the component starts listening
     * once startChildren is called.
     */
    public static ActivityRecognizer create(Context context, EventBus eventBus)
    {
        return new ActivityRecognizer(eventBus);
    }

    private ActivityRecognizer(EventBus eventBus)
    {
        super(eventBus);
    }
}
