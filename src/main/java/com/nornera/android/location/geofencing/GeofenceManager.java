/*
 * Subscribes to ActionEvent only while started and turns each action's extras into one call per
 * registered listener whose category appears among the geofences. Listener classes are read from
 * the stored registry on every action, so a registration made while the service runs takes effect
 * at the next event.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.location.ActionEvent;
import com.nornera.android.location.EventBus;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.ServiceComponent;
import com.nornera.android.location.private_.Features;
import com.nornera.android.location.private_.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Gives the geofence events that reach the location service to the registered listeners: an
 * action whose extras hold {@link #EXTRA_GEOFENCES} (a Serializable collection of
 * {@link SimpleGeofence}) and {@link #EXTRA_TRANSITION} (the transition flags). Each listener gets
 * the geofences of the category it was registered for.
 */
public class GeofenceManager extends ServiceComponent
{
    public static final String EXTRA_TRANSITION = "com.nornera.android.location.geofencing.TRANSITION";
    public static final String EXTRA_GEOFENCES = "com.nornera.android.location.geofencing.GEOFENCES";

    private static final String TAG = LogHelper.getTag(GeofenceManager.class);

    private final Context context;
    /**
     * The same instance is subscribed in onStart and unsubscribed in onStop.
     */
    private final EventListener<ActionEvent> actionListener = new EventListener<ActionEvent>(this)
    {
        @Override
        public void handleEvent(ActionEvent event)
        {
            onAction(event.getExtras());
        }
    };

    public static GeofenceManager create(Context context, EventBus eventBus)
    {
        return new GeofenceManager(context, eventBus);
    }

    private GeofenceManager(Context context, EventBus eventBus)
    {
        super(eventBus);
        this.context = context;
    }

    @Override
    protected void onStart()
    {
        eventBus.subscribe(ActionEvent.class, actionListener);
    }

    @Override
    protected void onStop()
    {
        eventBus.unsubscribe(ActionEvent.class, actionListener);
    }

    @SuppressWarnings("unchecked")
    private void onAction(Bundle extras)
    {
        // Actions without geofence extras, including those with no extras at all, are ignored.
        if (extras == null || !extras.containsKey(EXTRA_GEOFENCES))
        {
            return;
        }
        // Bundle.getInt gives 0 when the transition extra is missing.
        int transition = extras.getInt(EXTRA_TRANSITION);
        Collection<SimpleGeofence> geofences = (Collection<SimpleGeofence>) extras.getSerializable(EXTRA_GEOFENCES);
        for (Map.Entry<String, String> listener : ServiceLocator.geofencing().getListeners().entrySet())
        {
            // Example: listeners ads to A and promo to P, with geofences (1, ads) and (2, other),
            // give A one geofence and skip P, whose list stays empty; a null category matches no
            // key.
            ArrayList<SimpleGeofence> matching = new ArrayList<>();
            for (SimpleGeofence geofence : geofences)
            {
                if (listener.getKey().equals(geofence.category))
                {
                    matching.add(geofence);
                }
            }
            // Because empty lists are skipped, a listener is only instantiated, anew for each
            // action, when it has geofences to receive.
            if (matching.isEmpty())
            {
                continue;
            }
            // One failing listener does not keep the others from their events.
            try
            {
                ((GeofencingEventsListener) Class.forName(listener.getValue()).newInstance())
                        .onGeofenceEvent(context, transition, matching);
            }
            catch (Throwable error)
            {
                // Caught failures include a stored class name that no longer loads, a class that
                // is not a GeofencingEventsListener or lacks an accessible no-argument
                // constructor, and any throw from onGeofenceEvent; each is logged against the
                // geofencing feature.
                ServiceLocator.errorHandler().handle(TAG, error, Features.geofencing);
            }
        }
    }
}
