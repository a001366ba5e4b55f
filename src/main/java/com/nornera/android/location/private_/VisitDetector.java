/*
 * Visit detection component with no hooks of its own; its lifecycle is ServiceComponent's
 * bus-driven start and stop.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.location.EventBus;
import com.nornera.android.location.ServiceComponent;

/**
 * The location service's visit detection part; it starts and stops with the service. The device and
 * server work behind it are not part of this app.
 */
public class VisitDetector extends ServiceComponent
{
    /**
     * Factory for the private constructor; the result hears no requests until startChildren is
     * called.
     */
    public static VisitDetector create(Context context, EventBus eventBus)
    {
        return new VisitDetector(eventBus);
    }

    private VisitDetector(EventBus eventBus)
    {
        super(eventBus);
    }
}
