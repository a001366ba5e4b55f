/*
 * Answers manifest questions through PackageManager lookups on the app's own package.
 */
package com.nornera.android.location.private_;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornera.android.location.LocationReceiver;

import java.util.Arrays;

/**
 * Reads what the app's manifest declares.
 */
public final class ManifestInspector
{
    private ManifestInspector()
    {
    }

    public static boolean hasLocationReceiver(Context context)
    {
        try
        {
            // Only the lookup's success matters: an undeclared receiver throws
            // NameNotFoundException, answered with false.
            context.getPackageManager().getReceiverInfo(new ComponentName(context, LocationReceiver.class), 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static boolean hasBootCompletedPermission(Context context)
    {
        try
        {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none; this checks the
            // request, not a runtime grant.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions)
                    .contains(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // NameNotFoundException is checked, so it must be caught even though the app's own
            // package is looked up.
            return false;
        }
    }
}
