/*
 * An immutable event that the bus builds after catching a throwable. It keeps the thread the
 * failure happened on, the throwable, and the component it came from.
 */
package com.nornera.android.location;

import android.support.annotation.Nullable;

/**
 * An error thrown while handling an event or a task on the bus.
 */
public class ErrorEvent implements Event
{
    private final Thread thread;
    private final Throwable error;
    private final ServiceComponent source;

    /**
     * Package-private, so only classes in this package, such as EventBus, create it.
     */
    ErrorEvent(Thread thread, Throwable error, @Nullable ServiceComponent source)
    {
        this.thread = thread;
        this.error = error;
        this.source = source;
    }

    public Thread getThread()
    {
        return thread;
    }

    public Throwable getError()
    {
        return error;
    }

    /**
     * The component whose handler threw, or null when the owner is not a component.
     */
    @Nullable
    public ServiceComponent getSource()
    {
        return source;
    }
}
