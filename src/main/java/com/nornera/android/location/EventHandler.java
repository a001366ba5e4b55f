package com.nornera.android.location;

/**
 * Handles the results and events of its owner.
 *
 * @param <T> Event type
 */
public abstract class EventHandler<T extends Event>
{
	/**
	 * Set once in the constructor and replaced by no method here; it is kept as passed, even if
	 * null.
	 */
	private EventHandlerOwner owner;

	public EventHandler(EventHandlerOwner owner)
	{
		this.owner = owner;
	}

    public EventHandlerOwner getOwner()
    {
        return owner;
    }

    public abstract void handleResult(ServiceError result);

    public abstract void handleEvent(T event);
}
