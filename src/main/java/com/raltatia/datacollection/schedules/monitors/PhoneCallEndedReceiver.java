/*
 * Records why a call ended and raises the CALL_ENDED schedule event. PhoneStateReceiver calls
 * handleIntent when the phone state changes to idle. Starting this monitor takes one use of the
 * shared PhoneStateReceiver instead of registering itself, and stopping it releases that use.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;

import com.raltatia.datacollection.measurements.base.CallParametersMeasurementResult;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.schedules.ScheduleManager;

public class PhoneCallEndedReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    private static PhoneCallEndedReceiver instance;
    private boolean registered;

    private PhoneCallEndedReceiver() {
        this.registered = false;
    }

    @Override
    protected final void handleIntent(final Intent intent) {
        String disconnectCause = null;
        String disconnectMessage;
        // The disconnect cause and message extras are read only on Lollipop or later and only for
        // a non-null intent. Otherwise both stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent != null) {
            disconnectCause = intent.getStringExtra(TelecomManager.EXTRA_CALL_DISCONNECT_CAUSE);
            disconnectMessage = intent.getStringExtra(TelecomManager.EXTRA_CALL_DISCONNECT_MESSAGE);
        } else {
            disconnectMessage = null;
        }
        // Both fields are overwritten on every call, so values from an earlier call never carry
        // over, even when they become null.
        final CallParametersMeasurementResult result = CallParametersMeasurementResult.getInstance();
        result.disconnectCause = disconnectCause;
        result.disconnectMessage = disconnectMessage;
        RoutineService.triggerEvent(ScheduleManager.Event.CALL_ENDED);
    }

    public static PhoneCallEndedReceiver getInstance() {
        // Created on the first call. Later calls return the same object, whose registered flag
        // then tracks this monitor's use.
        if (PhoneCallEndedReceiver.instance == null) {
            PhoneCallEndedReceiver.instance = new PhoneCallEndedReceiver();
        }
        return PhoneCallEndedReceiver.instance;
    }

    @Override
    public final void start() {
        // Starts PhoneStateReceiver, not itself. This flag is per instance, and the receiver stays
        // registered while PhoneCallStartedReceiver still relies on it.
        if (!this.registered) {
            PhoneStateReceiver.getInstance().start();
            this.registered = true;
        }
    }

    @Override
    public final void stop() {
        if (this.registered) {
            PhoneStateReceiver.getInstance().stop();
            this.registered = false;
        }
    }
}
