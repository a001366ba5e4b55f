/*
 * Raises INTENSIVE_DATA_TRANSFER_ON when IntensiveDataTransferReceiver forwards an ON action to
 * it. It registers nothing itself: start() and stop() add or remove one use of the shared
 * IntensiveDataTransferReceiver. A static flag makes sure this monitor holds at most one use. The
 * instance is created by the holder class on the first getInstance() call.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.ScheduleManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class IntensiveDataTransferOnReceiver extends SdkBroadcastReceiver implements EventMonitor {
    /**
     * True while this monitor holds its use of the shared receiver. It changes only after the
     * shared receiver's start() or stop() call has returned.
     */
    private static AtomicBoolean active;

    public static IntensiveDataTransferOnReceiver getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected final void handleIntent(final Intent intent) {
        RoutineService.triggerEvent(ScheduleManager.Event.INTENSIVE_DATA_TRANSFER_ON);
    }

    @Override
    public final void start() {
        // The On and Off monitors share one receiver. It stays registered until both have
        // stopped.
        if (!IntensiveDataTransferOnReceiver.active.get()) {
            IntensiveDataTransferReceiver.getInstance().start();
            IntensiveDataTransferOnReceiver.active.set(true);
        }
    }

    @Override
    public final void stop() {
        if (IntensiveDataTransferOnReceiver.active.get()) {
            IntensiveDataTransferReceiver.getInstance().stop();
            IntensiveDataTransferOnReceiver.active.set(false);
        }
    }

    static {
        active = new AtomicBoolean(false);
    }

    private static final class InstanceHolder {
        private static final IntensiveDataTransferOnReceiver instance;

        static {
            instance = new IntensiveDataTransferOnReceiver();
        }
    }
}
