/*
 * Registers and unregisters the SDK's broadcast receivers on RaltaTiaNdcSdk.context. register
 * builds the filter from the receiver's class, so a receiver hears only the actions listed for its
 * type. unregister swallows the error Android raises for a receiver that is not registered, so a
 * second call does nothing.
 */
package com.raltatia.datacollection.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.schedules.monitors.BatteryLowReceiver;
import com.raltatia.datacollection.schedules.monitors.BatteryOkayReceiver;
import com.raltatia.datacollection.schedules.monitors.IntensiveDataTransferReceiver;
import com.raltatia.datacollection.schedules.monitors.PhoneStateReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerConnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.PowerDisconnectedReceiver;
import com.raltatia.datacollection.schedules.monitors.WifiChangeReceiver;

/**
 * Registers the SDK's receivers at runtime on RaltaTiaNdcSdk.context, each with its own filter.
 */
public class ReceiverUtils {
    public static void register(BroadcastReceiver receiver) {
        // Builds a new filter on each call. The receiver stays registered on this context until
        // unregister is called.
        RaltaTiaNdcSdk.context.registerReceiver(receiver, filterOf(receiver));
    }

    /**
     * A receiver that is no longer registered is left as it is.
     */
    public static void unregister(BroadcastReceiver receiver) {
        try {
            RaltaTiaNdcSdk.context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // already unregistered
        }
    }

    /**
     * The type checks run in order and the first match wins, so a receiver of two listed types
     * gets only the first type's actions. A receiver of none of these types gets an empty filter,
     * which matches no broadcast.
     */
    private static IntentFilter filterOf(BroadcastReceiver receiver) {
        final IntentFilter filter = new IntentFilter();
        if (receiver instanceof BatteryLowReceiver) {
            filter.addAction(Intent.ACTION_BATTERY_LOW);
        } else if (receiver instanceof BatteryOkayReceiver) {
            filter.addAction(Intent.ACTION_BATTERY_OKAY);
        } else if (receiver instanceof PowerConnectedReceiver) {
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
        } else if (receiver instanceof PowerDisconnectedReceiver) {
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        } else if (receiver instanceof PhoneStateReceiver) {
            // This single action carries every call-state change, with the new state in
            // TelephonyManager.EXTRA_STATE.
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        } else if (receiver instanceof WifiChangeReceiver) {
            // Both the radio on/off changes and the connection changes reach the same receiver, so
            // it has to tell them apart by the intent's action.
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        } else if (receiver instanceof IntensiveDataTransferReceiver) {
            // These are custom action strings, so only broadcasts sent with exactly these names
            // reach the receiver.
            filter.addAction("com.raltatia.action.INTENSIVE_DATA_TRANSFER_ON");
            filter.addAction("com.raltatia.action.INTENSIVE_DATA_TRANSFER_OFF");
        }
        return filter;
    }
}
