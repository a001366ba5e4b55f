/*
 * Raises the CALL_STARTED schedule event when PhoneStateReceiver sees the phone go off-hook, after
 * it has stored the call direction. Starting and stopping this monitor adds or removes one use of
 * the shared PhoneStateReceiver, guarded by a static flag so repeated calls count once.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class PhoneCallStartedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    private static boolean registered;
    private static PhoneCallStartedReceiver instance;

    /**
     * The intent is not read. PhoneStateReceiver has already stored the call direction before
     * calling this.
     */
    @Override
    protected final void handleIntent(final Intent intent) {
        RoutineService.triggerEvent(ScheduleManager.Event.CALL_STARTED);
    }

    private PhoneCallStartedReceiver() {
    }

    public static PhoneCallStartedReceiver getInstance() {
        if (PhoneCallStartedReceiver.instance == null) {
            PhoneCallStartedReceiver.instance = new PhoneCallStartedReceiver();
        }
        return PhoneCallStartedReceiver.instance;
    }

    @Override
    public final void start() {
        // Starts PhoneStateReceiver, not itself. PhoneCallEndedReceiver starts the same receiver
        // under its own flag, and it stays registered until both have stopped.
        if (!PhoneCallStartedReceiver.registered) {
            PhoneStateReceiver.getInstance().start();
            PhoneCallStartedReceiver.registered = true;
        }
    }

    @Override
    public final void stop() {
        // Only a monitor that took a use can release one, so an extra stop() cannot unregister the
        // receiver that the call-ended monitor still needs.
        if (PhoneCallStartedReceiver.registered) {
            PhoneStateReceiver.getInstance().stop();
            PhoneCallStartedReceiver.registered = false;
        }
    }

    static {
        PhoneCallStartedReceiver.registered = false;
    }
}
