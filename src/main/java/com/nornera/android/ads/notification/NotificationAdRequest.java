package com.nornera.android.ads.notification;

/**
 * Represents the {@link NotificationAdRequest} that you can configure for your own needs.
 */
public class NotificationAdRequest
{
    /**
     * The platform's generic app icon is used until setNotificationIconResourceId replaces it.
     */
    static final int DEFAULT_NOTIFICATION_ICON = android.R.drawable.sym_def_app_icon;
    /**
     * Off by default, so the user is asked for permission only after
     * setAskForPermissionEnabled(true).
     */
    private boolean mAskForPermissionEnabled = false;
    private int mNotificationIconResourceId = DEFAULT_NOTIFICATION_ICON;
    /**
     * Stays null until setAdUnitId is called, and getAdUnitId returns it unchanged.
     */
    private String mAdUnitId = null;

    public String getAdUnitId()
    {
        return mAdUnitId;
    }

    /**
     * Set the ad unit id to use for notifications.
     * @param adUnitId the request ad unit id
     */
    public void setAdUnitId(String adUnitId)
    {
        this.mAdUnitId = adUnitId;
    }

    public int getNotificationIconResourceId()
    {
        return mNotificationIconResourceId;
    }

    /**
     * Set the resourceId for your app notification.
     * @param notificationIconResourceId the required resourceId
     */
    public void setNotificationIconResourceId(int notificationIconResourceId)
    {
        this.mNotificationIconResourceId = notificationIconResourceId;
    }

    /**
     * @return true if asking the user for permission is enabled.
     */
    public boolean isAskForPermissionEnabled()
    {
        return mAskForPermissionEnabled;
    }

    /**
     * Set whether the user should be asked for permission.
     * @param askForPermissionEnabled true to enable asking for permission.
     */
    public void setAskForPermissionEnabled(boolean askForPermissionEnabled)
    {
        this.mAskForPermissionEnabled = askForPermissionEnabled;
    }
}
