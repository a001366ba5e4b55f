package com.nornera.android.location;

/**
 * An EventHandler that only reacts to specific events and will ignore any error.
 *
 * @param <T> the type of specific event this handler will operate on
 */
public abstract class EventListener<T extends Event>
        extends EventHandler<T>
{
    /**
     * Create the event listener.
     * @param component component this listener belongs to
     */
    public EventListener(final ServiceComponent component)
    {
        // LocationServiceController and ServiceEnvironment both pass the environment here as the
        // owner.
        super(component);
    }

    /**
     * Ignore any error.
     * @param error the reported error
     */
    @Override
    public void handleResult(final ServiceError error)
    {
        // consume error and ignore it
    }
}
