/*
 * Runs one component's start and stop off bus requests: startChildren wires two listeners, each
 * StartEvent goes through start() and each StopEvent through stop(). After any StopEvent the
 * component hears no more start requests until startChildren runs again.
 */
package com.nornera.android.location;

/**
 * A part of the location service on the {@link EventBus}. {@link #startChildren()} subscribes it to
 * the start and stop requests; on {@link StartEvent} it runs {@link #onStart()} and reports
 * {@link ChildStartedEvent}, on {@link StopEvent} it runs {@link #onStop()} and reports
 * {@link ChildStoppedEvent}. State: 1 initialized, 2 started, 4 stopped.
 */
public abstract class ServiceComponent implements EventHandlerOwner
{
    protected EventBus eventBus;
    /**
     * Holds 0 until the first start; only 2 and 4 are ever assigned here.
     */
    protected int state;
    /**
     * Kept in fields so stop can pass unsubscribe the same instances that were subscribed.
     */
    protected EventListener<StartEvent> startRequestListener;
    protected EventListener<StopEvent> stopRequestListener;

    protected ServiceComponent(EventBus eventBus)
    {
        this.eventBus = eventBus;
        this.startRequestListener = new EventListener<StartEvent>(this)
        {
            @Override
            public void handleEvent(StartEvent event)
            {
                start();
            }
        };
        this.stopRequestListener = new EventListener<StopEvent>(this)
        {
            @Override
            public void handleEvent(StopEvent event)
            {
                stop();
            }
        };
    }

    public boolean isRunning()
    {
        return state == 2;
    }

    public boolean isFinished()
    {
        return state == 4;
    }

    public void startChildren()
    {
        // Must run before any StartEvent is published, or this component misses it.
        eventBus.register(this);
        eventBus.subscribe(StartEvent.class, startRequestListener);
        eventBus.subscribe(StopEvent.class, stopRequestListener);
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onDestroy()
    {
    }

    /**
     * Runs on the bus when the component starts; a throw is reported as an {@link ErrorEvent}.
     */
    protected void onStart()
    {
    }

    /**
     * Runs on the bus when the started component stops.
     */
    protected void onStop()
    {
    }

    private void start()
    {
        // Repeated StartEvents do nothing once running, so onStart runs and ChildStartedEvent is
        // published once per start.
        if (isRunning())
        {
            return;
        }
        // onStart comes first: if it throws, state stays unchanged and no ChildStartedEvent is
        // published.
        onStart();
        state = 2;
        eventBus.publish(new ChildStartedEvent());
    }

    /**
     * Only a started component reports its stop, so the environment counts each child once.
     */
    private void stop()
    {
        // Unsubscribes even when never started, so a StopEvent also rules out a start request that
        // arrives later.
        eventBus.unsubscribe(StartEvent.class, startRequestListener);
        eventBus.unsubscribe(StopEvent.class, stopRequestListener);
        if (!isRunning())
        {
            return;
        }
        // State and the report come before onStop, so the stop is counted even if onStop throws.
        state = 4;
        eventBus.publish(new ChildStoppedEvent());
        onStop();
    }
}
