/*
 * Acts as the root ServiceComponent that starts and stops a fixed list of child components over
 * the shared EventBus. It reports those transitions to a LifecycleCallback. runWhenReady starts
 * the bus and the children on first use and queues tasks afterwards. A StartEvent is published
 * once the children are started, and the callback's onStarted fires after every child has sent a
 * ChildStartedEvent. Stopping runs through ChildStoppedEvents or a StopEvent into notifyStop,
 * which unsubscribes, stops the bus, clears the started flag and calls onStopped. Any ErrorEvent
 * is logged and turned into a StopEvent.
 */
package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.private_.LogCategories;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceEnvironment
        extends ServiceComponent
{

    //region – Properties

    private static final String TAG = LogHelper.getTag(ServiceEnvironment.class);

    private final List<ServiceComponent> children;
    /**
     * Fixed at construction. Zero children makes the StartEvent and StopEvent listeners notify
     * directly instead of waiting for child events.
     */
    private final int childCount;
    private EventListener<ChildStartedEvent> startedListener;
    private EventListener<ChildStoppedEvent> stoppedListener;
    private EventListener<ErrorEvent> errorListener;
    private AtomicBoolean started = new AtomicBoolean();
    private LifecycleCallback listener;
    private Logger logger;
    /**
     * Raised by each ChildStartedEvent and lowered by each ChildStoppedEvent. It is compared with
     * childCount and with 0 to decide when to notify.
     */
    private int startedChildCount;
    //endregion

    //region – Constructor

    public ServiceEnvironment(Context context, EventBus eventBus,
                              @Nullable LifecycleCallback lifecycleCallback,
                              List<ServiceComponent> children,
                              Logger logger)
    {
        super(eventBus);
        // The application context is stored, not the context passed in, so no service-scoped
        // context is kept.
        AppContextHolder.setContext(context.getApplicationContext());
        this.listener = lifecycleCallback;
        this.logger = logger;
        this.startedListener = new EventListener<ChildStartedEvent>(this)
        {
            @Override
            public void handleEvent(ChildStartedEvent event)
            {
                onChildStarted();
            }
        };
        this.stoppedListener = new EventListener<ChildStoppedEvent>(this)
        {
            @Override
            public void handleEvent(ChildStoppedEvent event)
            {
                onChildStopped();
            }
        };
        this.errorListener = new EventListener<ErrorEvent>(this)
        {
            @Override
            public void handleEvent(ErrorEvent event)
            {
                handleError(event.getThread(), event.getError(), event.getSource());
            }
        };
        this.startRequestListener = new EventListener<StartEvent>(this)
        {
            @Override
            public void handleEvent(StartEvent event)
            {
                if (childCount == 0)
                {
                    notifyStart();
                }
            }
        };
        this.stopRequestListener = new EventListener<StopEvent>(this)
        {
            @Override
            public void handleEvent(StopEvent event)
            {
                if (childCount == 0)
                {
                    notifyStop();
                }
            }
        };
        this.children = children;
        this.childCount = this.children.size();

    }

    //endregion

    //region – Public methods


    void initialize()
    {
        // Registers this component and subscribes to errors only. The lifecycle listeners are
        // added later by startChildren.
        state = 1;
        eventBus.register(this);
        eventBus.subscribe(ErrorEvent.class, errorListener);
    }

    @Override
    public void startChildren()
    {
        // These four subscriptions are removed again in notifyStop.
        eventBus.subscribe(StartEvent.class, startRequestListener);
        eventBus.subscribe(StopEvent.class, stopRequestListener);
        eventBus.subscribe(ChildStartedEvent.class, startedListener);
        eventBus.subscribe(ChildStoppedEvent.class, stoppedListener);
        for (ServiceComponent child : children)
        {
            child.startChildren();
        }
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onDestroy() { }

    //endregion

    //region – Private methods

    public void handleError(Thread thread, Throwable error, @Nullable ServiceComponent source)
    {
        logger.logError(TAG, error, LogCategories.ERROR);
        // The thread and source are not used. Every error leads to the same StopEvent.
        eventBus.publish(new StopEvent());
    }

    private void notifyStart()
    {
        if (listener != null)
        {
            listener.onStarted();
        }
    }

    private void notifyStop()
    {
        eventBus.unsubscribe(ErrorEvent.class, errorListener);
        eventBus.unsubscribe(StartEvent.class, startRequestListener);
        eventBus.unsubscribe(StopEvent.class, stopRequestListener);
        eventBus.unsubscribe(ChildStartedEvent.class, startedListener);
        eventBus.unsubscribe(ChildStoppedEvent.class, stoppedListener);
        state = 4;
        // Clearing the flag lets the next runWhenReady start the environment again instead of
        // queueing onto a stopped bus.
        started.compareAndSet(true, false);
        eventBus.stop();
        if (listener != null)
        {
            listener.onStopped();
        }
    }

    @SuppressWarnings("WeakerAccess")
    void runWhenReady(final Runnable task)
    {
        // Starts the environment on first use, otherwise queues the task
        if (!started.compareAndSet(false, true) || (!isFinished() && isRunning()))
        {
            // Reached when the environment was already started, or when this call set the flag but
            // the environment is running and not finished. In both cases the task is simply queued
            // on the bus.
            eventBus.post(this, task);
            return;
        }
        // Fresh start: the bus is restarted and the component re-initialized before the start
        // runnable is queued.
        eventBus.start();
        initialize();
        final Runnable onStart = new Runnable()
        {
            @Override
            public void run()
            {
                state = 2;
                startChildren();
                eventBus.publish(new StartEvent());
                task.run();
            }
        };
        // The start runnable sets the state to 2, starts the children and publishes StartEvent
        // before the task that triggered the start runs.
        eventBus.postFirst(this, onStart);
    }

    private void onChildStarted()
    {
        ++startedChildCount;
        // Example with the ten components from LocationServiceController: onStarted fires on the
        // tenth ChildStartedEvent.
        if (startedChildCount == childCount)
        {
            notifyStart();
        }
    }

    private void onChildStopped()
    {
        --startedChildCount;
        // The environment stops once the count falls back to 0, so it stops after as many stop
        // events as start events.
        if (startedChildCount == 0)
        {
            notifyStop();
        }
    }

    //endregion

    //region – Inner classes

    interface LifecycleCallback
    {
        void onStarted();

        void onStopped();
    }

    //endregion


}
