/*
 * Moves events and tasks onto one looper. publish and post wrap the work in a runnable; enqueue
 * tags each message with this bus and sends it only while the bus is running; the looper thread
 * then runs deliver or the guarded task. Subscribers and owners are guarded by the bus's lock,
 * while delivery runs outside the lock on a snapshot. Call start before anything is accepted, and
 * register an owner before it posts.
 */
package com.nornera.android.location;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nornera.android.core.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The location service's event loop: one background thread that delivers the published events to
 * their subscribers and runs the posted tasks, in order. While stopped it drops what is published
 * or posted; its handler stays the same across stop and start. A handler or task that throws is
 * reported on the bus as an {@link ErrorEvent}.
 */
public class EventBus
{
    private static final String TAG = LogHelper.getTag(EventBus.class);
    /**
     * Static, so every bus in the process shares one thread and one queue, and their messages
     * interleave in the order they were sent.
     */
    private static HandlerThread thread;

    private final Handler handler;
    private final Map<Class<?>, Set<EventHandler>> subscribers = new HashMap<>();
    private final Set<EventHandlerOwner> owners = new HashSet<>();
    /**
     * Volatile because start and stop may run off the bus thread, while enqueue reads it from any
     * thread.
     */
    private volatile boolean running;

    public EventBus()
    {
        // Bound to the looper that is alive at construction, and never replaced.
        handler = new Handler(looper());
    }

    /**
     * The thread is shared by the buses and started again if it has ended.
     */
    private static synchronized Looper looper()
    {
        if (thread == null || !thread.isAlive())
        {
            thread = new HandlerThread("NorneRaLocation");
            thread.start();
        }
        return thread.getLooper();
    }

    public void start()
    {
        running = true;
    }

    /**
     * Drops the queued events and tasks.
     */
    public void stop()
    {
        running = false;
        // Messages are removed by their obj token, which enqueue sets to this bus, so other buses'
        // messages on the shared thread stay queued. A task that is already running still
        // finishes.
        handler.removeCallbacksAndMessages(this);
    }

    /**
     * Lets the owner post tasks.
     */
    public synchronized void register(EventHandlerOwner owner)
    {
        owners.add(owner);
    }

    /**
     * A handler is subscribed to a type once, however often this is called.
     */
    public synchronized <T extends Event> void subscribe(Class<T> type, EventHandler<T> eventHandler)
    {
        Set<EventHandler> handlers = subscribers.get(type);
        if (handlers == null)
        {
            handlers = new LinkedHashSet<>();
            subscribers.put(type, handlers);
        }
        // A set, so a handler that is equal to one already there is ignored. Insertion order is
        // kept, so handlers receive events in the order they first subscribed.
        handlers.add(eventHandler);
    }

    public synchronized <T extends Event> void unsubscribe(Class<T> type, EventHandler<T> eventHandler)
    {
        Set<EventHandler> handlers = subscribers.get(type);
        if (handlers != null)
        {
            handlers.remove(eventHandler);
        }
    }

    /**
     * Queues the event for the handlers subscribed to its class when it is delivered.
     */
    public void publish(final Event event)
    {
        enqueue(new Runnable()
        {
            @Override
            public void run()
            {
                deliver(event);
            }
        }, false);
    }

    /**
     * Queues a task of a registered owner.
     */
    public void post(EventHandlerOwner owner, Runnable task)
    {
        if (isRegistered(owner))
        {
            enqueue(guard(owner, task), false);
        }
    }

    /**
     * Queues a task of a registered owner ahead of everything queued.
     */
    public void postFirst(EventHandlerOwner owner, Runnable task)
    {
        if (isRegistered(owner))
        {
            enqueue(guard(owner, task), true);
        }
    }

    public Handler getHandler(EventHandlerOwner owner)
    {
        // The owner is ignored. Work posted straight on this handler skips the running check, the
        // error guard and the token, so stop does not remove it.
        return handler;
    }

    private synchronized boolean isRegistered(EventHandlerOwner owner)
    {
        return owners.contains(owner);
    }

    private void enqueue(Runnable task, boolean first)
    {
        if (!running)
        {
            return;
        }
        Message message = Message.obtain(handler, task);
        message.obj = this;
        if (first)
        {
            // Two postFirst calls run last-in, first-out: the later one lands ahead of the earlier
            // one.
            handler.sendMessageAtFrontOfQueue(message);
        }
        else
        {
            handler.sendMessage(message);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Event event)
    {
        List<EventHandler> handlers;
        synchronized (this)
        {
            // Looked up by the event's exact class, so a handler subscribed to a supertype, or to
            // Event itself, does not receive it.
            Set<EventHandler> subscribed = subscribers.get(event.getClass());
            // Copied under the lock so that handlers can subscribe or unsubscribe during delivery
            // without a ConcurrentModificationException; such changes apply from the next event.
            handlers = subscribed == null ? new ArrayList<EventHandler>() : new ArrayList<>(subscribed);
        }
        for (EventHandler eventHandler : handlers)
        {
            try
            {
                eventHandler.handleEvent(event);
            }
            catch (Throwable error)
            {
                // A handler that throws does not stop the remaining handlers from getting the
                // event.
                reportError(event, error, eventHandler.getOwner());
            }
        }
    }

    private Runnable guard(final EventHandlerOwner owner, final Runnable task)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    task.run();
                }
                catch (Throwable error)
                {
                    // A task error has no event, so it always goes on to be published as an
                    // ErrorEvent.
                    reportError(null, error, owner);
                }
            }
        };
    }

    /**
     * An error while handling an error is only logged, so errors cannot loop.
     */
    private void reportError(Event event, Throwable error, EventHandlerOwner owner)
    {
        if (event instanceof ErrorEvent)
        {
            Log.e(TAG, "Error while handling an error", error);
            return;
        }
        // Queued at the back like any other event, so it is dropped while the bus is stopped. The
        // source is set only when the owner is a ServiceComponent.
        publish(new ErrorEvent(Thread.currentThread(), error,
                owner instanceof ServiceComponent ? (ServiceComponent) owner : null));
    }
}
