package com.nornera.android.ads.notification;

import android.content.Context;

import com.nornera.android.core.private_.ConfigManager;

/**
 * This class handles fetching app saved preferences
 * that are related to posting the notification
 */
final class NotificationPreferences
{

    // region Timestamps
    /**
     * Saves last received timestamp in Config
     *
     * @param context          Current context
     * @param lastReceivedTime millisecond based Unix timestamp
     */
    static void saveLastReceivedTimestamp(Context context, long lastReceivedTime)
    {
        // commit writes synchronously. Every setter here does the same, so a read right after a
        // save sees the new value.
        getConfig( context ).putLong( "in.ubee.api.notification.last_received_timestamp",
                lastReceivedTime ).commit();
    }
    // endregion

    // region UnitId

    /**
     * Returns the string used for retrieving/sending notifications.
     *
     * @param context Current context
     * @return Ad Unit Id
     */
    static String getAdUnitId(Context context)
    {
        // Null until setNotificationAdRequest has stored an id.
        return getConfig( context ).getString( "in.ubee.api.notification.ad_unit_id",
                null );
    }

    /**
     * Saves API notification ad unit id.
     *
     * @param context  Current context
     * @param unitName the ad unit name
     */
    static void saveAdUnitId(Context context, String unitName)
    {
        getConfig( context ).putString( "in.ubee.api.notification.ad_unit_id",
                unitName ).commit();
    }

    // endregion

    // region Resource Id
    static int getNotificationIconResourceId(Context context)
    {
        // Falls back to the platform's default app icon when none has been saved.
        return getConfig( context )
                .getInt( "in.ubee.api.notification.resource_id",
                        android.R.drawable.sym_def_app_icon );
    }

    static void saveNotificationIconResourceId(Context context, int resourceId)
    {
        getConfig( context ).putInt( "in.ubee.api.notification.resource_id",
                resourceId ).commit();
    }
    // endregion Resource Id

    // region Enabled

    static void setNotificationEnabled(Context context, boolean isEnabled)
    {
        // Unlike the other entries, this key has no "in.ubee.api.notification." prefix. Reads and
        // writes must use the same literal.
        getConfig( context ).putBoolean( "notification_enabled", isEnabled )
                .commit();
    }

    static boolean isNotificationEnabled(Context context)
    {
        // Notifications count as off until explicitly enabled.
        return getConfig( context ).getBoolean(
                "notification_enabled", false );
    }
    // endregion Enabled

    // region Ask for permission


    static void saveAskForPermission(Context context, boolean askForPermission)
    {
        getConfig( context ).putBoolean( "in.ubee.api.notification.ask_for_permission",
                askForPermission ).commit();
    }

    static boolean isAskForPermissionEnabled(Context context)
    {
        // Defaults to false, so the permission prompt is skipped unless a request enabled it.
        return getConfig( context )
                .getBoolean( "in.ubee.api.notification.ask_for_permission", false );
    }
    // endregion Ask for permission

    // region private

    private static ConfigManager.Config getConfig(Context context)
    {
        // All notification preferences live in this one named config.
        return ConfigManager.getInstance( context ).
                getConfig( "in.ubee.api.notification.NotificationConfig" );
    }

    // endregion

}
