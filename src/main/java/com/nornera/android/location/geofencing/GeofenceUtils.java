/*
 * Bit-flag test for transition values.
 */
package com.nornera.android.location.geofencing;

public final class GeofenceUtils
{
    private GeofenceUtils()
    {
    }

    /**
     * Whether the value has every one of the flags.
     */
    public static boolean hasFlags(int value, int flags)
    {
        // Value 5 with flags 1: 5 & 1 = 1, true; with flags 3: 5 & 3 = 1, not 3, so false.
        return (value & flags) == flags;
    }
}
