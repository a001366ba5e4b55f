package com.nornera.android.location;

/**
 * What owns event handlers and posts work on an {@link EventBus}: a {@link ServiceComponent}.
 */
public interface EventHandlerOwner
{
}
