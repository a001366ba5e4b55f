/*
 * Adds nothing to ServiceComponent's lifecycle: its hooks stay empty, so starting and stopping
 * only change state and report to the bus.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.location.EventBus;
import com.nornera.android.location.ServiceComponent;

/**
 * The location service's battery and power part; it starts and stops with the service. The device and
 * server work behind it are not part of this app.
 */
public class BatteryMonitor extends ServiceComponent
{
    public BatteryMonitor(Context context, EventBus eventBus)
    {
        super(eventBus);
    }
}
