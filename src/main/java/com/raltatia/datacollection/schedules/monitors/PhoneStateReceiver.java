/*
 * Tracks the telephony call state from broadcasts and turns its changes into call events. Off-hook
 * marks a started call and records whether it was incoming or outgoing, and idle marks an ended
 * call. Each event is passed to PhoneCallStartedReceiver or PhoneCallEndedReceiver. ReceiverUtils
 * keeps the receiver registered only while users is above zero.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.CallParametersMeasurementResult;
import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.utils.ReceiverUtils;

public class PhoneStateReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    private static PhoneStateReceiver instance;
    private static final String TAG;
    private static String lastState;
    private static int users;

    @Override
    protected final void handleIntent(final Intent intent) {
        final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A null state, or one equal to the last state handled, is ignored, so a repeated
        // broadcast raises no second event.
        if (state != null && !state.equals(PhoneStateReceiver.lastState)) {
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // Off-hook after ringing is an incoming call, otherwise outgoing
                if (PhoneStateReceiver.lastState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    CallParametersMeasurementResult.getInstance().callDirection = CallParametersMeasurementResult.CallDirection.IN;
                } else {
                    CallParametersMeasurementResult.getInstance().callDirection = CallParametersMeasurementResult.CallDirection.OUT;
                }
                PhoneCallStartedReceiver.getInstance().handleIntent(intent);
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                PhoneCallEndedReceiver.getInstance().handleIntent(intent);
            }
            // Ringing is stored here even though it raises no event itself, so the next off-hook
            // can tell the direction. RINGING then OFFHOOK gives IN, and IDLE then OFFHOOK gives
            // OUT.
            PhoneStateReceiver.lastState = state;
        }
    }

    public static PhoneStateReceiver getInstance() {
        if (PhoneStateReceiver.instance == null) {
            PhoneStateReceiver.instance = new PhoneStateReceiver();
        }
        return PhoneStateReceiver.instance;
    }

    @Override
    public final void start() {
        // Shared by the call started and call ended monitors: the first start registers it, and
        // the stop of the last monitor still started unregisters it.
        if (PhoneStateReceiver.users++ == 0) {
            ReceiverUtils.register(this);
        }
    }

    @Override
    public final void stop() {
        // The users > 0 check keeps an unmatched stop() from driving the count negative. Only the
        // call that brings it to zero unregisters.
        if (PhoneStateReceiver.users > 0 && --PhoneStateReceiver.users == 0) {
            ReceiverUtils.unregister(this);
        }
    }

    static {
        TAG = PhoneStateReceiver.class.getSimpleName();
        PhoneStateReceiver.lastState = "";
        PhoneStateReceiver.users = 0;
    }
}
