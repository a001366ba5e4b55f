/*
 * Reports whether geofencing can be used in this app on this device.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.nornera.android.location.private_.ManifestInspector;

public final class GeofenceSettings
{
    private GeofenceSettings()
    {
    }

    /**
     * Geofencing works with the fine location permission granted and the location receiver, which
     * gets the geofence events, declared.
     */
    public static boolean isAvailable(Context context)
    {
        // Checks the grant for this process's own pid and uid; the manifest is read only when the
        // permission is granted.
        return context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED && ManifestInspector.hasLocationReceiver(context);
    }
}
