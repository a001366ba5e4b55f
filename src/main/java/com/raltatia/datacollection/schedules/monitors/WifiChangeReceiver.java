/*
 * Receives Wi-Fi broadcasts and fans them out to the four Wi-Fi monitors. A state change to
 * enabled or disabled goes to WifiOnReceiver or WifiOffReceiver. A network-info extra goes to
 * WifiConnectedReceiver or WifiDisconnectedReceiver, but only when the connected state differs
 * from the last one seen. Those monitors start and stop this receiver, which counts them in users
 * and registers itself once.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.schedules.HasManifestReceiver;
import com.raltatia.datacollection.utils.ReceiverUtils;

public class WifiChangeReceiver extends SdkBroadcastReceiver implements EventMonitor, HasManifestReceiver {
    private static WifiChangeReceiver instance = null;
    /**
     * Null until the first network-info extra arrives, so that first one is always forwarded.
     */
    private static Boolean lastConnected = null;
    private static boolean registered = false;
    private static int users = 0;
    @Override
    protected final void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int wifiState;
            wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_UNKNOWN);

            // Intermediate states such as enabling, disabling and unknown fall through without any
            // event.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED:
                    WifiOnReceiver.getInstance().handleIntent(intent);
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    WifiOffReceiver.getInstance().handleIntent(intent);
                    break;
            }
        }

        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            boolean connected = networkInfo.getState() == NetworkInfo.State.CONNECTED;

            // Repeats of the same state are dropped: the sequence connected, connected,
            // disconnected forwards only the first and third.
            if (lastConnected == null || lastConnected != connected) {
                lastConnected = connected;

                if (connected) {
                    WifiConnectedReceiver.getInstance().handleIntent(intent);
                } else {
                    WifiDisconnectedReceiver.getInstance().handleIntent(intent);
                }
            }
        }
    }

    public static WifiChangeReceiver getInstance() {
        if (instance == null) {
            instance = new WifiChangeReceiver();
        }
        return instance;
    }

    @Override
    public final void start() {
        // Registration is shared. The first start() from any monitor registers the receiver, and
        // the stop() of the last monitor still started unregisters it.
        users++;
        if (!registered) {
            ReceiverUtils.register(this);
            registered = true;
        }
    }

    @Override
    public final void stop() {
        // The decrement only happens while registered. Example: On and Connected start, so users
        // is 2; On stops, leaving 1 and the receiver still registered; Connected stops, leaving 0,
        // and the receiver is unregistered.
        if (registered && --users == 0) {
            ReceiverUtils.unregister(this);
            registered = false;
        }
    }
}
