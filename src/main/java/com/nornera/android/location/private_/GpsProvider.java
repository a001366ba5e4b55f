/*
 * GPS component whose start and stop are driven entirely by ServiceComponent's bus listeners.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.location.EventBus;
import com.nornera.android.location.ServiceComponent;

/**
 * The location service's GPS part; it starts and stops with the service. The device and
 * server work behind it are not part of this app.
 */
public class GpsProvider extends ServiceComponent
{
    /**
     * Static factory over the private constructor; call startChildren on the result before
     * publishing StartEvent.
     */
    public static GpsProvider create(Context context, EventBus eventBus)
    {
        return new GpsProvider(eventBus);
    }

    private GpsProvider(EventBus eventBus)
    {
        super(eventBus);
    }
}
