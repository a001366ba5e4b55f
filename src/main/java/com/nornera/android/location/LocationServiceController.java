/*
 * Runs inside NorneRaService and turns incoming actions into work on an EventBus. It owns a
 * ServiceEnvironment, which manages the component list from createProviders, and it receives that
 * environment's started and stopped callbacks. Start, refresh and custom actions wait on
 * runWhenReady, which starts the environment on first use. Stop and disable are posted with
 * postFirst after restarting the bus. A refresh timer calls stopIfIdle when it fires, and start
 * and refresh schedule it again. Whenever the environment reports it has stopped, onStopped stops
 * the Android service.
 */
package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ClientIdentification;
import com.nornera.android.core.private_.ConnectivityUtils;
import com.nornera.android.core.util.DelayedTask;
import com.nornera.android.core.util.Injectable;
import com.nornera.android.core.util.InjectionRegistry;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofenceManager;
import com.nornera.android.location.private_.ActivityRecognizer;
import com.nornera.android.location.private_.BatteryMonitor;
import com.nornera.android.location.private_.ConfigRepository;
import com.nornera.android.location.private_.ConfigUpdater;
import com.nornera.android.location.private_.ConnectivityChangedEvent;
import com.nornera.android.location.private_.EventTracker;
import com.nornera.android.location.private_.EventUploader;
import com.nornera.android.location.private_.GpsProvider;
import com.nornera.android.location.private_.IdentificationStore;
import com.nornera.android.location.private_.LocationCollector;
import com.nornera.android.location.private_.LogCategories;
import com.nornera.android.location.private_.RefreshEvent;
import com.nornera.android.location.private_.ServiceConfig;
import com.nornera.android.location.private_.ServiceLocator;
import com.nornera.android.location.private_.StateMonitor;
import com.nornera.android.location.private_.VisitDetector;
import com.nornera.android.location.private_.WifiScanner;

import java.util.Arrays;
import java.util.List;

public class LocationServiceController
        implements ActionDispatcher, ServiceEnvironment.LifecycleCallback,
        Thread.UncaughtExceptionHandler
{

    //region – Properties

    private static final String TAG = LogHelper.getTag(LocationServiceController.class);
    private EventTracker eventTracker;
    private EventBus eventBus;
    private Logger logger;
    private NorneRaService service;
    private ServiceEnvironment environment;
    private DelayedTask refreshTimer;
    private boolean wasConnected;
    private final EventListener<ConnectivityChangedEvent> connectivityListener;
    private ConfigRepository configRepository;

    //endregion

    //region – Constructor

    public LocationServiceController(NorneRaService service)
    {
        this.service = service;
        this.logger = ServiceLocator.getLogger();
        this.eventTracker = ServiceLocator.getEventTracker();
        this.configRepository = ServiceLocator.getConfigRepository();
        // The bus is created before the environment because the environment and every component
        // from createProviders take it in their constructors.
        this.eventBus = new EventBus();
        this.environment = new ServiceEnvironment(service, eventBus, this,
                createProviders(service, eventBus), logger);
        // The bus is started and the environment initialized before anything is posted to them,
        // including the refresh timer's handler taken from the bus.
        eventBus.start();
        environment.initialize();
        // Recorded at construction, so that onConnectivityChanged can detect a change from
        // disconnected to connected.
        wasConnected = ConnectivityUtils.isConnected(service);
        connectivityListener = new EventListener<ConnectivityChangedEvent>(environment)
        {
            @Override
            public void handleEvent(final ConnectivityChangedEvent event)
            {
                onConnectivityChanged(event);
            }
        };
        // When the timer fires, stopIfIdle runs on the environment's handler. This is what shuts
        // the service down unless a start or refresh schedules the timer again.
        this.refreshTimer = new DelayedTask(eventBus.getHandler(environment), new Runnable()
        {
            @Override
            public void run()
            {
                stopIfIdle();
            }
        });
        scheduleRefresh();
    }

    //endregion

    //region – Public methods

    @Override
    public void dispatch(@NonNull String action, Bundle bundle)
    {
        switch (action)
        {
            case "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B":
                // A start action without extras is ignored, because the identification can only
                // come from the bundle.
                if (bundle != null)
                {
                    handleStart(bundle);
                }
                break;
            case "com.nornera.android.0C8IAB1C6YVYJBPGX6HF":
                handleStop();
                break;
            case "com.nornera.android.location.WOWU9PITIJ3GUZ4438X0":
                handleDisable();
                break;
            case "com.nornera.android.JGIY1K1Z5SA4VTPSZ26F":
                handleRefresh();
                break;
            // This action is accepted and does nothing.
            case "com.nornera.android.location.MSY0AJP77I4S62CTELCR":
                // nothing to do
                break;
            // Any action not listed here is forwarded to components as an ActionEvent once the
            // environment is ready.
            default:
                handleCustomAction(action, bundle);
                break;
        }
    }

    public void handleStart(final Bundle bundle)
    {
        ClientIdentification identification =
                LocationBroadcaster.BroadcastSender.extractIdentification(bundle);
        // The identification is checked and stored right away, before the environment is ready, so
        // components that start afterwards can read it.
        Validator.notNull(identification, "Location client Identification");
        IdentificationStore.setIdentification(identification);
        environment.runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                scheduleRefresh();
                eventTracker.track("service_start");
            }
        });
    }

    public void handleCustomAction(@NonNull final String action, final Bundle bundle)
    {
        environment.runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                eventBus.publish(new ActionEvent(action, bundle));
            }
        });
    }

    public void handleRefresh()
    {
        environment.runWhenReady(new Runnable()
        {
            @Override
            public void run()
            {
                scheduleRefresh();
                eventBus.publish(new RefreshEvent());
            }
        });
    }

    public void handleStop()
    {
        // The bus is started first because the environment stops the bus when it shuts down, and
        // the stop runnable must still be processed after that.
        eventBus.start();
        eventBus.postFirst(environment, new Runnable()
        {
            @Override
            public void run()
            {
                eventTracker.track("service_stop");
                stopIfIdle();
            }
        });
    }

    public void handleDisable()
    {
        eventBus.start();
        eventBus.postFirst(environment, new Runnable()
        {
            @Override
            public void run()
            {
                disableIfNeeded();
                eventTracker.track("service_disable");
            }
        });
    }

    @Override
    public void onStarted()
    {
        // The connectivity listener is subscribed only after the environment reports it has
        // started. stopIfIdle removes it again.
        eventBus.subscribe(ConnectivityChangedEvent.class, connectivityListener);
        eventBus.post(environment, new Runnable()
        {
            @Override
            public void run()
            {
                eventTracker.track("environment_started");
            }
        });
    }

    @Override
    public void onStopped()
    {
        // The finally block makes sure the Android service is stopped even if tracking the finish
        // event throws.
        try
        {
            eventTracker.track("environment_finished");
        }
        catch (Throwable t)
        {
            logger.logError(TAG, t, LogCategories.ERROR);
        }
        finally
        {
            service.stopService(new Intent(service, NorneRaService.class));
        }
    }

    @VisibleForTesting
    public void onConnectivityChanged(ConnectivityChangedEvent event)
    {
        if (event == null)
        {
            return;
        }
        boolean isConnected = ConnectivityUtils.isConnected(service);
        // Example: a change from false to true publishes a RefreshEvent. A change from true to
        // false, or from true to true, only updates wasConnected.
        if (!wasConnected && isConnected)
        {
            eventBus.publish(new RefreshEvent());
        }
        wasConnected = isConnected;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        logger.logError(TAG, ex, LogCategories.ERROR);
        // An uncaught exception is logged and turned into a StopEvent, so the environment shuts
        // down through its normal stop path.
        eventBus.publish(new StopEvent());
    }

    //endregion

    //region – Private methods

    @VisibleForTesting
    protected synchronized void stopIfIdle()
    {
        // If the environment is running, the StopEvent path reaches onStopped through the
        // environment's callback. Otherwise onStopped is called directly, so the Android service
        // is stopped in both cases.
        eventBus.unsubscribe(ConnectivityChangedEvent.class, connectivityListener);
        if (environment.isRunning())
        {
            eventBus.publish(new StopEvent());
            return;
        }
        onStopped();
    }

    /**
     * Publishes the disable event while the environment is running, then stops it.
     */
    private synchronized void disableIfNeeded()
    {
        // The DisableEvent is published only to a running environment. stopIfIdle runs either way.
        if (environment.isRunning())
        {
            eventBus.publish(new DisableEvent());
        }
        stopIfIdle();
    }

    private void scheduleRefresh()
    {
        refreshTimer.schedule(currentRefreshInterval());
    }

    private long currentRefreshInterval()
    {
        ServiceConfig configuration = configRepository.getServiceConfig();
        // Falls back to the default interval when the repository has no service config.
        return configuration != null
                ? configuration.getRefreshInterval()
                : ServiceConfig.DEFAULT_REFRESH_INTERVAL;
    }
    //endregion

    //region – Factory methods
    public interface Factory extends Injectable
    {
        LocationServiceController create(NorneRaService service);
    }

    public static LocationServiceController create(NorneRaService service)
    {
        // A factory registered for this class takes over construction; when none is registered, a
        // plain controller is built.
        Factory factory = (Factory) InjectionRegistry.get(LocationServiceController.class);
        return factory == null
                ? new LocationServiceController(service)
                : factory.create(service);
    }
    //endregion

    //region – Private methods

    private List<ServiceComponent> createProviders(final Context context,
                                                   final EventBus eventBus)
    {
        // Ten components, in a fixed order. ServiceEnvironment takes the list's size as the count
        // of ChildStartedEvents it waits for.
        return Arrays.asList(
                new StateMonitor(context, eventBus),
                new WifiScanner(context,
                        eventBus),
                GpsProvider.create(context, eventBus),
                new LocationCollector(context, eventBus),
                ActivityRecognizer.create
                        (context, eventBus),
                VisitDetector.create(context, eventBus),
                GeofenceManager.create(context, eventBus),
                new EventUploader(context, eventBus),
                new ConfigUpdater(context, eventBus),
                new BatteryMonitor(context, eventBus)
        );
    }

    //endregion
}
