/*
 * Turns system connectivity broadcasts into bus events for as long as the component is running.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nornera.android.location.EventBus;
import com.nornera.android.location.ServiceComponent;

/**
 * Publishes a {@link ConnectivityChangedEvent} on each network change while it runs.
 */
public class StateMonitor extends ServiceComponent
{
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs on the handler from eventBus.getHandler(this), which is given at registration.
            eventBus.publish(new ConnectivityChangedEvent());
        }
    };

    public StateMonitor(Context context, EventBus eventBus)
    {
        super(eventBus);
        this.context = context;
    }

    @Override
    protected void onStart()
    {
        // Registered here and unregistered in onStop; because ServiceComponent calls onStop only
        // after a start, each unregister matches a registration. CONNECTIVITY_ACTION is sticky, so
        // one event may be published right after registering.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null,
                eventBus.getHandler(this));
    }

    @Override
    protected void onStop()
    {
        context.unregisterReceiver(receiver);
    }
}
