/*
 * Holds the one Context that the SDK shares in a static field. PreferenceManager and ReceiverUtils
 * dereference it, so it must be set before either of them is called.
 */
package com.raltatia.datacollection;

import android.content.Context;

/**
 * The SDK's context: each receiver stores the application context here before it handles a
 * broadcast, and the monitors, alarms and preferences use it.
 */
public class RaltaTiaNdcSdk {
    public static Context context;
}
