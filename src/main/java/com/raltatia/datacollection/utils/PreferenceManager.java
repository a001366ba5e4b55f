/*
 * Opens the same private preferences file from RaltaTiaNdcSdk.context on every call, so every
 * getter and setter throws a NullPointerException until that context is set.
 */
package com.raltatia.datacollection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

/**
 * The SDK's preferences, in the file "raltatia_ndc" of RaltaTiaNdcSdk.context.
 */
public class PreferenceManager {
    private static final String DEVICE_SHUTDOWN = "device_shutdown";

    public static SharedPreferences getSharedPreferences() {
        return RaltaTiaNdcSdk.context.getSharedPreferences("raltatia_ndc", Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk asynchronously, but the new value can be read in memory at once.
     */
    public static void setDeviceShutdown(boolean shutdown) {
        getSharedPreferences().edit().putBoolean(DEVICE_SHUTDOWN, shutdown).apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, false);
    }

    /**
     * Doubles are stored as their long bits (Double.doubleToLongBits); 0.0 when absent.
     */
    public static double getDouble(String key) {
        // A value stored with putLong(key, Double.doubleToLongBits(1.5)) reads back as 1.5. A key
        // that holds a type other than long makes getLong throw ClassCastException.
        return Double.longBitsToDouble(getSharedPreferences().getLong(key, 0));
    }
}
