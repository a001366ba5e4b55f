/*
 * Listens for the two intensive-data-transfer actions, records whether a transfer is active, and
 * forwards each action to the On or Off monitor that raises the matching schedule event. Each of
 * those monitors takes one use of this receiver through start() and releases it through stop(). A
 * use counter decides when ReceiverUtils actually registers or unregisters it. isTransferActive
 * reports the last state seen, and setTransferActive can force that state to true without a
 * broadcast.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.utils.ReceiverUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class IntensiveDataTransferReceiver extends SdkBroadcastReceiver implements EventMonitor {
    /**
     * Starts false. An ON action or setTransferActive sets it to true, and only an OFF action sets
     * it back to false.
     */
    private static AtomicBoolean transferActive;
    private static AtomicBoolean registered;
    /**
     * Counts start() calls not yet matched by stop(). Example: On starts (1, registers), Off
     * starts (2), On stops (1, stays registered), Off stops (0, unregisters).
     */
    private static AtomicInteger users;

    public static IntensiveDataTransferReceiver getInstance() {
        return InstanceHolder.instance;
    }

    public static boolean isTransferActive() {
        return IntensiveDataTransferReceiver.transferActive.get();
    }

    @Override
    protected final void handleIntent(final Intent intent) {
        final String action = intent.getAction();
        // An intent with no action, or with any other action, changes nothing.
        if (action != null) {
            // Forward to the matching on/off receiver
            if (action.equals("com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON")) {
                IntensiveDataTransferReceiver.transferActive.set(true);
                IntensiveDataTransferOnReceiver.getInstance().handleIntent(intent);
            } else if (action.equals("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF")) {
                IntensiveDataTransferReceiver.transferActive.set(false);
                IntensiveDataTransferOffReceiver.getInstance().handleIntent(intent);
            }
        }
    }

    @Override
    public final void start() {
        // Registered at most once, however many times the On and Off monitors start it, and
        // unregistered only when neither of them is still started.
        IntensiveDataTransferReceiver.users.incrementAndGet();
        if (!IntensiveDataTransferReceiver.registered.get()) {
            ReceiverUtils.register(this);
            IntensiveDataTransferReceiver.registered.set(true);
        }
    }

    @Override
    public final void stop() {
        // While unregistered, the && skips the decrement, so the counter is left unchanged.
        if (IntensiveDataTransferReceiver.registered.get()
                && IntensiveDataTransferReceiver.users.decrementAndGet() == 0) {
            ReceiverUtils.unregister(this);
            IntensiveDataTransferReceiver.registered.set(false);
        }
    }

    public static void setTransferActive() {
        IntensiveDataTransferReceiver.transferActive.set(true);
    }

    static {
        transferActive = new AtomicBoolean(false);
        registered = new AtomicBoolean(false);
        users = new AtomicInteger(0);
    }

    private static final class InstanceHolder {
        private static final IntensiveDataTransferReceiver instance;

        static {
            instance = new IntensiveDataTransferReceiver();
        }
    }
}
