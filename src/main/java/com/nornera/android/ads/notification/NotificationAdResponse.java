package com.nornera.android.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickInfo;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdDestinationBuilder;
import com.nornera.android.ads.private_.AdRegistrationManager;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;

/**
 * A notification ad loaded together with its icon and image.
 */
public final class NotificationAdResponse
{
    private static final String TAG = LogHelper.getTag(NotificationAdResponse.class);

    /**
     * Icon and image may be null, because the loader leaves them unset when the ad has no URL for
     * them.
     */
    private final Bitmap mIcon;
    private final Bitmap mImage;
    private final NotificationAd mNotificationAd;
    private final AdRegistrationManager mRegistrationManager;
    private final ErrorLogger mErrorLogger;

    /**
     * Constructs the {@link NotificationAdResponse} object.
     *
     * @param ad            the server response data.
     * @param icon          the icon image resource, if loaded.
     * @param image         the image resource, if loaded.
     * @param errorLogger   the error logger to send errors.
     */
    public NotificationAdResponse(
            NotificationAd ad,
            Bitmap icon,
            Bitmap image,
            ErrorLogger errorLogger)
    {
        mIcon = icon;
        mImage = image;
        mNotificationAd = ad;
        // One registration manager is built per response and bound to this ad, so
        // registerImpression always reports a visualization for this ad.
        mRegistrationManager = new AdRegistrationManager(ad);
        mErrorLogger = errorLogger;
    }

    /**
     * Get the icon image to use in a notification.
     *
     * @return the icon image as a {@link Bitmap} object.
     */
    public Bitmap getIcon()
    {
        return mIcon;
    }

    /**
     * Get the image of the notification ad.
     *
     * @return the image as a {@link Bitmap} object.
     */
    public Bitmap getImage()
    {
        return mImage;
    }

    /**
     * Get the data needed to show and render the {@link NotificationAdResponse}.
     *
     * @return the {@link NotificationAd} object.
     */
    public NotificationAd getNotificationAd()
    {
        return mNotificationAd;
    }

    /**
     * Get the icon image's url to use in a {@link NotificationAdResponse}.
     *
     * @return the icon image's url as a {@link String} object.
     */
    public String getIconUrl()
    {
        // The URL and text getters read the parsed ad data, not the loaded bitmaps, so they may
        // return a value even when the matching bitmap is null.
        return mNotificationAd.getIconUrl();
    }

    /**
     * Get the image's url to use in a {@link NotificationAdResponse}.
     *
     * @return the image's url as a {@link String} object.
     */
    public String getImageUrl()
    {
        return mNotificationAd.getImageUrl();
    }

    /**
     * Returns the {@link NotificationAdResponse}'s title.
     *
     * @return the {@link NotificationAdResponse}'s title as a {@link String} object.
     */
    public String getTitle()
    {
        return mNotificationAd.getTitle();
    }

    /**
     * Returns the {@link NotificationAdResponse}'s description.
     *
     * @return the {@link NotificationAdResponse}'s description  {@link String} object.
     */
    public String getDescription()
    {
        return mNotificationAd.getDescription();
    }

    /**
     * Returns the {@link NotificationAdResponse}'s html url.
     *
     * @return the {@link NotificationAdResponse}'s html url  {@link String} object.
     */
    public String getHtmlUrl()
    {
        return mNotificationAd.getHtmlUrl();
    }

    /**
     * Returns the {@link NotificationAdResponse}'s html.
     *
     * @return the {@link NotificationAdResponse}'s html  {@link String} object.
     */
    public String getHtmlContent()
    {
        return mNotificationAd.getHtmlContent();
    }

    /**
     * Returns the url of the {@link NotificationAdResponse}'s content.
     *
     * @return the {@link NotificationAdResponse}'s content url {@link String} object.
     */
    public String getContentUrl()
    {
        return mNotificationAd.getContentUrl();
    }

    /**
     * Returns the deeplink url loaded with this {@link NotificationAdResponse}.
     *
     * @return the deeplink url loaded with this {@link NotificationAdResponse}.
     */
    public String getDeeplinkUrl()
    {
        return mNotificationAd.getDeeplinkUrl();
    }

    /**
     * Perform a click for the {@link NotificationAdResponse}. This opens the ad in an {@link AdActivity}.
     *
     * @param context the app context.
     */
    public void performClick(Context context)
    {
        // Any failure while building the destination or starting the activity goes to the error
        // logger and is not rethrown, so a click never throws to the caller.
        try
        {
            AdClickInfo clickInfo = AdClickInfo.create(mNotificationAd, "");

            AdDestinationBuilder destination = AdDestinationBuilder.create(mNotificationAd, clickInfo);
            AdActivity.startActivity(context, destination.build());
        }
        catch (Throwable t)
        {
            mErrorLogger.logError(TAG, t, AdsModules.sdkModule);
        }
    }

    /**
     * Register an ad visualization for the {@link NotificationAdResponse}.
     *
     * @param context the app context.
     */
    public void registerImpression(Context context)
    {
        // This class keeps no record of earlier calls, and every call is passed to the
        // registration manager.
        mRegistrationManager.register(context);
    }
}
