/*
 * Runs notification ads triggered by location. setNotificationAdEnabled turns the feature on or
 * off after permission and setup checks, registering or removing the geofence listener, and
 * setNotificationAdRequest stores the ad unit, icon and prompt settings that later steps read. A
 * matching geofence transition calls requestNotificationAd, whose delayed task takes the throttle
 * and runs a NotificationAdRequestLoader. A valid ad is loaded into a NotificationAdResponse,
 * which is either kept in pendingResponses and broadcast for the app to fetch, then show or
 * discard, or posted at once. The throttle is the shared state that every ending path must
 * release.
 */
package com.nornera.android.ads.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdClickInfo;
import com.nornera.android.ads.core.AdLoadResult;
import com.nornera.android.ads.core.AdLoaderExecutor;
import com.nornera.android.ads.core.AdRequestLoader;
import com.nornera.android.ads.core.NotificationIntents;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.AdDestinationBuilder;
import com.nornera.android.ads.private_.AdLoaderRequest;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.ads.private_.PermissionsProvider;
import com.nornera.android.ads.private_.AppConfigChecker;
import com.nornera.android.ads.private_.AdRegistrationManager;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.ads.util.Dependencies;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.core.util.RequestThrottle;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoPrivate;
import com.nornera.android.location.geofencing.SimpleGeofence;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Shows location-triggered notification ads. Entering a "push" geofence starts a delayed,
 * throttled ad request. A loaded ad goes to an app receiver if one exists, otherwise it is posted
 * as a system notification.
 */
public class GeofenceNotificationAdManager implements NotificationAdManager
{

    /**
     * Tag derived from the class, used for every logError call here.
     */
    private static final String LOG_TAG = LogHelper.getTag( GeofenceNotificationAdManager.class );

    /**
     * 5 seconds = 5000 ms wait between a qualifying geofence transition and the ad request.
     */
    private static final long DELAY_MILLIS = TimeUnit.SECONDS.toMillis( 5 );

    /**
     * Given by the constructor and used only in requestNotificationAd, so every notification ad
     * load runs through it.
     */
    private final AdLoaderExecutor adLoaderExecutor;

    /**
     * Not final because enabling swaps in a new instance; the delayed task takes it and the loader
     * callbacks release it.
     */
    private RequestThrottle throttle;

    /**
     * Responses waiting for the app's receiver, keyed by the decimal timestamp sent as
     * NOTIFICATION_EXTRA_ID; entries leave only through showNotification(String) or
     * discardNotification.
     */
    private final Map<String, NotificationAdResponse> pendingResponses;

    /**
     * Receives every Throwable caught in this class, with the SDK module, so the public calls log
     * failures instead of throwing them.
     */
    private final ErrorLogger logger;

    /**
     * Sets up the throttle and an empty pending map only; geofencing is touched only when
     * notifications are enabled.
     */
    public GeofenceNotificationAdManager(Context context, AdLoaderExecutor adLoaderExecutor,
                                         ErrorLogger logger)
    {
        // Later code, including static helpers and callbacks, reaches the context only through
        // AppContextHolder, so it is stored before anything else runs.
        AppContextHolder.setContext( context );
        // One-minute window (60000 ms). Every path that ends a request after tryAcquire must call
        // release.
        throttle = new RequestThrottle( TimeUnit.MINUTES.toMillis( 1 ) );
        // Each single get, put and remove is synchronized, because the load callback writes
        // entries that the public getAdResponse, showNotification and discardNotification calls
        // read or remove.
        pendingResponses = Collections.synchronizedMap( new HashMap<String,
                NotificationAdResponse>() );
        this.adLoaderExecutor = adLoaderExecutor;
        this.logger = logger;
    }

    /**
     * Returns at once, and the work runs later through ThreadUtils.execute, so the stored state
     * may not have changed yet when this call returns.
     */
    @Override
    public void setNotificationAdEnabled(final Activity activity, final boolean enabled)
    {
        // The toggle runs inside a Runnable and catches every Throwable, so failures are only
        // logged and never reach the caller.
        ThreadUtils.execute(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    AdsModules.errorUploadModule.start( activity.getApplicationContext() );
                    // Acts only when the stored state differs from the requested one.
                    // canEnableNotifications gates disabling as well as enabling.
                    if (NotificationPreferences.isNotificationEnabled( activity ) != enabled &&
                            canEnableNotifications( activity ) )
                    {
                        if (enabled)
                        {
                            // if enabling, require permission and start geofencing to update
                            // location
                            requestLocationPermission( activity, new PermissionsListener()
                            {
                                @SuppressWarnings("all")
                                @Override
                                public void onPermissionRequestCompleted(
                                        HashMap<String, PermissionResult> permissionResultHashMap )
                                {
                                    // The key matches the permission requested in
                                    // requestLocationPermission, so this works for both the
                                    // prompted path and the direct-check path.
                                    PermissionResult permissionResult =
                                            permissionResultHashMap.get(
                                                    "android.permission.ACCESS_FINE_LOCATION" );
                                    // A missing entry counts as denied, the same as a refusal.
                                    if (permissionResult != null && permissionResult
                                            .isAuthorized() )
                                    {
                                        // Permission alone is not enough: without the location
                                        // library no listener is registered and the stored state
                                        // stays disabled, so a later call tries again.
                                        if ( Dependencies
                                                .isGoogleLocationCoreIncluded( activity ) )
                                        {
                                            DevLogger.i("Enabling Notifications");
                                            // Replaces the throttle, so any hold left on the old
                                            // instance no longer blocks requests.
                                            throttle = new RequestThrottle(TimeUnit.MINUTES.toMillis( 1 ) );
                                            // "push" is the category that handleGeofenceTransition
                                            // matches before requesting an ad.
                                            InLocoPrivate.Geofencing.registerListener( activity,
                                                    GeofenceEventListener.class, "push" );
                                            // Written last, so the flag is set only after the
                                            // listener registration has gone through.
                                            NotificationPreferences.setNotificationEnabled( activity,
                                                    true );
                                        }
                                        else
                                        {
                                            DevLogger.w("Notifications could not be enabled. " +
                                                    "Did you add the " +
                                                    "'com.google.android.gms:play-services-location'" +
                                                    " dependency?");
                                        }
                                    }
                                    else
                                    {
                                        DevLogger.w( "Notification error: Missing required permission " +
                                                "android" +
                                                ".permission.ACCESS_FINE_LOCATION" );
                                    }
                                }
                            } );
                        }
                        else
                        {
                            DevLogger.i("Disabling notifications");
                            // The listener is removed before the flag is cleared; transitions
                            // arriving in between still see notifications as enabled.
                            InLocoPrivate.Geofencing.unregisterListener( activity, "push" );
                            // Enabling is stored by the permission callback, once the listener is
                            // registered.
                            NotificationPreferences.setNotificationEnabled( activity, false );
                        }
                    }
                }
                catch ( Throwable throwable )
                {
                    // A failure before the flag is written leaves the stored state unchanged, and
                    // the caller is not told.
                    logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
                }
            }

        } );
    }

    /**
     * Prompts only when the app opted in (the stored default is false). Otherwise it reports the
     * current grant state to the same listener, synchronously, in the same map shape.
     */
    private void requestLocationPermission(final Activity activity, final PermissionsListener permissionsListener)
    {
        boolean askForPermission =
                NotificationPreferences.isAskForPermissionEnabled( activity );
        // Fetched once so the prompting and the checking paths use the same manager.
        final PermissionsManager permissionManager = PermissionsProvider.getPermissionsManager();
        if (askForPermission)
        {
            // The result arrives through the listener, not as a return value; nothing after this
            // call depends on it.
            permissionManager.requestPermissions( activity,
                    new String[]{ "android.permission.ACCESS_FINE_LOCATION" }, true,
                    permissionsListener );

        }
        else
        {
            HashMap<String, PermissionResult> permissionResultHashMap = new HashMap<String,
                    PermissionResult>();
            // The grant state comes from isGranted, so a denied permission reaches the callback as
            // not authorized without any prompt.
            permissionResultHashMap.put( "android.permission.ACCESS_FINE_LOCATION", new
                    PermissionResult( permissionManager.isGranted(
                    activity, "android.permission.ACCESS_FINE_LOCATION" ), false ) );
            // On this path the callback's steps run inside the caller's try, so their failures are
            // logged by setNotificationAdEnabled's catch.
            permissionsListener.onPermissionRequestCompleted( permissionResultHashMap );
        }
    }

    @Override
    public void setNotificationAdRequest(Context context, NotificationAdRequest notificationAdRequest)
    {
        // These checks run before the try, so whatever they raise is not swallowed by the catch
        // below.
        Validator.notNull( context, "Context" );
        // Both are checked before any preference is written, so a null request saves nothing.
        Validator.notNull( notificationAdRequest, "Notification Ad Request" );

        try
        {
            // On an invalid SDK version nothing is saved, and earlier stored values stay in
            // effect.
            if ( Validator.isValidSDKVersion() )
            {
                // The three values are written one after another; if a later write throws, the
                // earlier ones stay saved.
                NotificationPreferences.saveAdUnitId( context,
                        notificationAdRequest.getAdUnitId() );
                NotificationPreferences.saveNotificationIconResourceId( context,
                        notificationAdRequest.getNotificationIconResourceId() );
                // Read back by requestLocationPermission to choose between prompting and only
                // checking the grant.
                NotificationPreferences.saveAskForPermission( context,
                        notificationAdRequest.isAskForPermissionEnabled() );
            }
        }
        catch ( Throwable throwable )
        {
            logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
        }
    }

    @Override
    public boolean isNotificationAdEnabled(Context context)
    {
        // Stays false if reading the preference throws.
        boolean result = false;
        try
        {
            result = NotificationPreferences.isNotificationEnabled( context );
        }
        catch ( Throwable throwable )
        {
            logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
        }
        return result;
    }

    @Override
    public void handleIntent(Context context, Intent intent)
    {
        // Logged before anything can fail, so every click appears in the log even when opening the
        // ad does not work.
        DevLogger.i("Notification clicked");
        try
        {
            // If the extra is absent, the cast yields null and the following call fails. That
            // failure is logged rather than thrown.
            NotificationAd notificationAd = (NotificationAd)
                    intent.getSerializableExtra(
                            "com.android.nornera.ads.notification_click_extra" );
            // AdClickInfo picks the target URL from the ad and its action type, and AdActivity
            // then chooses between that link and its own screen.
            AdActivity.startActivity( context, AdDestinationBuilder.create( notificationAd,
                    AdClickInfo.create( notificationAd, notificationAd
                            .getActionType() ) ).build() );
        }
        catch ( Throwable throwable )
        {
            logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
        }
    }

    @Override
    public void handleGeofenceTransition(int type, Collection<SimpleGeofence> geofences)
    {
        try
        {
            // Transitions come with no context, so the one stored by the constructor or by
            // AdReceiver is used.
            if ( isNotificationAdEnabled( AppContextHolder.getContext() ) )
            {
                String action = "com.nornera.location.event.actions.OUTSIDE";
                // Enter, dwell or polling transitions count as inside. Any other type is broadcast
                // as outside and never requests an ad.
                if (InLocoPrivate.Geofencing.containsEnterTransition( type ) ||
                        InLocoPrivate.Geofencing.containsDwellTransition( type ) ||
                        InLocoPrivate.Geofencing.containsPollingTransition( type ) )
                {
                    action = "com.nornera.location.event.actions.INSIDE";
                    // The break limits each transition to at most one ad request, however many
                    // matching geofences it carries.
                    for (SimpleGeofence simpleGeofence : geofences)
                    {
                        // Both conditions must hold; the category must equal "push", the one
                        // registered when enabling.
                        if (simpleGeofence.type == 1 &&
                                simpleGeofence.category.equals( "push" ) )
                        {
                            // Only schedules the request and returns; the load happens after the
                            // delay.
                            requestNotificationAd();
                            break;
                        }
                    }
                }

                // Broadcasts the transition only while notifications are enabled
                Intent intent = new Intent( action );
                // Limited to this app's package, so only the app's own receivers get the INSIDE or
                // OUTSIDE action.
                intent.setPackage( AppContextHolder.getContext().getPackageName() );
                AppContextHolder.getContext().sendBroadcast( intent );
            }
        }
        catch ( Throwable throwable )
        {
            logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
        }
    }

    @VisibleForTesting
    protected void requestNotificationAd()
    {
        // Throttling is checked when the delayed task runs, not when it is scheduled, so several
        // transitions within the delay can queue tasks that then compete for the throttle.
        ThreadUtils.executeDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // When tryAcquire gives false nothing is requested, and nothing needs
                    // releasing.
                    if (throttle.tryAcquire())
                    {
                        AdRequest adRequest = new AdRequest();
                        // The profile and ad unit are read when the task runs, so changes made
                        // during the delay are used.
                        adRequest.setUserProfile(
                                UserProfile.getSavedProfile( AppContextHolder.getContext() ) );
                        // The id saved by setNotificationAdRequest; a null or empty one makes the
                        // loader fail with INVALID_REQUEST, and onError then releases the
                        // throttle.
                        adRequest.setAdUnitId( NotificationPreferences
                                .getAdUnitId( AppContextHolder.getContext() ) );

                        DevLogger.i("Requesting Notification. " + adRequest);

                        // NOTIFICATION becomes the "notification" type in the ad query.
                        AdLoaderRequest loaderRequest = new AdLoaderRequest( AdType
                                .NOTIFICATION,
                                adRequest, 25 );

                        // From here the throttle is released by a callback: the loader's onError,
                        // or onAdLoaded or onAdError of the load callback.
                        adLoaderExecutor.execute( createAdLoader( loaderRequest ) );
                    }
                }
                catch ( Throwable throwable )
                {
                    logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
                    // Frees the throttle here because no loader callback will run after an
                    // exception before execute.
                    throttle.release();
                }
            }
        }, DELAY_MILLIS );
    }

    /**
     * The loader is built here rather than inline; being an inner class, it reaches this manager's
     * throttle.
     */
    @VisibleForTesting
    protected AdRequestLoader<AdLoadResult> createAdLoader(AdLoaderRequest request)
    {
        return new NotificationAdRequestLoader( AppContextHolder.getContext(), request,
                new NotificationAdParser() );
    }

    /**
     * As an inner class, onSuccess and onError use the enclosing manager's throttle;
     * AdRequestLoader posts both to the main thread.
     */
    private class NotificationAdRequestLoader extends AdRequestLoader<AdLoadResult>
    {

        private NotificationAdRequestLoader(Context context, AdLoaderRequest request,
                                            NotificationAdParser parser)
        {
            super( context, request, parser );
        }

        @Override
        public void onSuccess(AdLoadResult result)
        {
            NotificationAd ad = result.getAd();

            if (ad != null)
            {
                DevLogger.i("NotificationAd received");
                // Validity needs only one displayable or clickable part; a passing ad goes to
                // NotificationAdLoader, which builds the response and answers through
                // createResponseListener.
                if (isValidAd( ad ) )
                {
                    // The throttle stays held while the content loads, and is freed in onAdLoaded
                    // or onAdError of that callback.
                    new NotificationAdLoader( createResponseListener() )
                            .startLoading( AppContextHolder.getContext(), ad );

                }
                else
                {
                    // Routed through onError so the throttle is released.
                    onError( AdError.INVALID_REQUEST );
                }
            }
            else
            {
                // A response without an ad is no fill; like an invalid ad, it only logs and frees
                // the throttle.
                onError( AdError.NO_FILL );
            }
        }

        @Override
        public void onError(AdError error)
        {
            DevLogger.w("Notification request has failed with error: " + error);
            // Every failure before content loading ends here, so this is the release point for
            // those paths.
            throttle.release();
        }

        /**
         * The ad is accepted if it has any one of: non-empty text, a valid image URL, or a click
         * URL that some installed handler can open.
         */
        private boolean isValidAd(NotificationAd ad)
        {
            boolean result = false;

            boolean hasClickHandler = DeviceProfile.canHandleUrl(
                            AppContextHolder.getContext(), ad.getClickUrl() );
            boolean hasText = !Validator.isNullOrEmpty( ad.getDescription() );
            boolean hasImageUrl = URLUtil.isValidUrl( ad.getImageUrl() );

            // Example: no description, image URL "img.png" and a click URL no app handles give
            // false; any one passing check gives true.
            if (!hasText && !hasImageUrl && !hasClickHandler)
            {
                // Picks the warning by whether a click URL existed, meaning it had no handler, or
                // there was none at all.
                if ( ad.getClickUrl() != null )
                {
                    DevLogger.w( "No listener for the url " +
                            ad.getClickUrl() );
                }
                else
                {
                    DevLogger.w( "The notification does not have any displayable" +
                            " content" );
                }
            }
            else
            {
                result = true;
            }
            return result;
        }
    }

    /**
     * Package-private factory for the content load callback; both of its methods end by releasing
     * the throttle.
     */
    NotificationAdLoader.LoadCallback createResponseListener()
    {
        return new NotificationAdLoader.LoadCallback()
        {

            @Override
            public void onAdLoaded(NotificationAdResponse notificationAdResponse)
            {
                try
                {
                    // One value serves as both the stored timestamp and the pending-response key.
                    // The receiver gets it as NOTIFICATION_EXTRA_ID to pass to getAdResponse.
                    long currentTimeMillis = System.currentTimeMillis();
                    // Saved before the delivery choice, so the timestamp is recorded on both
                    // paths.
                    NotificationPreferences.saveLastReceivedTimestamp( AppContextHolder
                            .getContext(), currentTimeMillis );

                    // If a receiver handles the ready intent, the content is handed to it.
                    // Else, we fire the notification.
                    Intent intent = new Intent(
                            "com.nornera.android.ads.actions.NOTIFICATION_READY" );
                    // Example: a load at 123456 ms sends the extra "123456", the same string the
                    // app later passes to getAdResponse.
                    intent.putExtra( "NOTIFICATION_EXTRA_ID", Long.toString( currentTimeMillis ) );
                    intent.setPackage( AppContextHolder.getContext().getPackageName() );
                    // Only receivers in this package are matched, because the package was set on
                    // the intent above.
                    if (hasBroadcastReceiver( AppContextHolder.getContext(), intent ) )
                    {
                        // Receiver present: the response is kept for the app to pick up, and
                        // nothing is shown until the app calls showNotification with the id.
                        storeAndBroadcast( currentTimeMillis, notificationAdResponse, intent );
                    }
                    else
                    {
                        // No receiver in this package: the notification is posted at once and
                        // nothing is stored.
                        showNotification( notificationAdResponse );
                    }
                }
                catch ( Throwable throwable )
                {
                    logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
                }
                // Outside the try, so the throttle is released even when handling failed.
                throttle.release();
            }

            @Override
            public void onAdError(NorneRaException error)
            {
                DevLogger.w("Notification request has failed", error );
                // Loading failed after the ad arrived; only a warning is logged and the next
                // request may go ahead.
                throttle.release();
            }
        };
    }

    /**
     * Protected and test-visible; the caller passes an intent that already carries the id extra
     * and the package.
     */
    @VisibleForTesting
    protected void storeAndBroadcast(long currentTimeMillis, NotificationAdResponse notificationAdResponse, Intent intent)
    {
        // Stored before the broadcast so a receiver can look the response up as soon as it runs.
        // Two responses in the same millisecond share a key, and the later replaces the earlier.
        pendingResponses.put( Long.toString( currentTimeMillis ), notificationAdResponse );
        AppContextHolder.getContext().sendBroadcast( intent );
    }

    @VisibleForTesting
    protected boolean hasBroadcastReceiver(Context context, Intent intent)
    {
        // Asks the package manager for receivers matching the intent; one match is enough to take
        // the broadcast path.
        return !context.getPackageManager()
                .queryBroadcastReceivers( intent, 0 ).isEmpty();
    }

    /**
     * @inheritDoc
     */
    @Override
    @Nullable
    public NotificationAdResponse getAdResponse(String adId)
    {
        NotificationAdResponse response;
        try
        {
            // Does not remove the entry. It stays until showNotification or discardNotification
            // takes it out.
            response = pendingResponses.get( adId );
        }
        catch ( Throwable throwable )
        {
            // A failed lookup is logged and treated as absent, the same as an unknown id.
            logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
            response = null;
        }

        return response;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void showNotification(String adId)
    {
        try
        {
            // Removing first means a repeated call, or a later discardNotification, for the same
            // id finds nothing and shows nothing.
            NotificationAdResponse notificationAdResponse = pendingResponses.remove( adId );
            if (notificationAdResponse != null)
            {
                // The overload below may still show nothing, for example when notifications have
                // since been disabled; the entry is gone either way.
                showNotification( notificationAdResponse );
            }
        }
        catch ( Throwable throwable )
        {
            // The response was already removed, so after a failure here it cannot be shown again
            // by id.
            logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean discardNotification(String adId)
    {
        // Removes the pending response; true if one was stored
        NotificationAdResponse notificationAdResponse = null;
        try
        {
            // A second call for the same id returns false.
            notificationAdResponse = pendingResponses.remove( adId );
        }
        catch ( Throwable throwable )
        {
            logger.logError(LOG_TAG,throwable, AdsModules.sdkModule );
        }

        // False both for an unknown id and when the removal threw.
        return notificationAdResponse != null;
    }

    /**
     * Builds and posts the system notification, then registers the ad; called from the load
     * callback or from the app's showNotification with an id.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    protected void showNotification(NotificationAdResponse response)
    {
        // Also checked here because responses can reach this method after notifications were
        // turned off.
        if (!NotificationPreferences.isNotificationEnabled( AppContextHolder.getContext() ) )
        {
            return;
        }

        // Getting the Default Intent and the Notification Object
        PendingIntent defaultClickIntent = NotificationIntents
                .createNotificationClickIntent( AppContextHolder.getContext(), response
                        .getNotificationAd() );

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder
                ( AppContextHolder.getContext() );
        // Auto-cancel removes the notification when the user taps it, and the tap fires the
        // content intent.
        notificationBuilder.setAutoCancel( true );
        notificationBuilder.setContentIntent( defaultClickIntent );

        notificationBuilder.setContentTitle( response.getTitle() );
        // The description is the collapsed text and appears again in the expanded style below.
        notificationBuilder.setContentText( response.getDescription() );

        // The id saved by setNotificationAdRequest; it must name a drawable, checked next.
        int iconResource = NotificationPreferences.getNotificationIconResourceId
                ( AppContextHolder.getContext() );
        // Checked before anything is posted, so an abort shows nothing and skips registration. An
        // id that matches no resource makes getResourceTypeName throw, and callers log it.
        if ( !AppContextHolder.getContext().getResources().getResourceTypeName( iconResource )
                .equals( "drawable" ) )
        {
            DevLogger.w("The notification was aborted because the resource id does not reference a " +
                    "drawable. Please make sure to use a valid drawable resource id in the call " +
                    "to setNotificationIconResourceId.");
            return;
        }
        // A notification needs a small icon to be posted, hence the drawable check above.
        notificationBuilder.setSmallIcon( iconResource );
        // The large icon is optional and set only when the response has one.
        if (response.getIcon() != null)
        {
            notificationBuilder.setLargeIcon( response.getIcon() );
        }

        // An image selects the big picture style with the description as its summary; otherwise
        // the expanded view shows the full description as text.
        if ( response.getImage() != null )
        {
            // The style constructor attaches itself to the builder, so the style object need not
            // be kept.
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle( notificationBuilder );
            bigPictureStyle.bigPicture( response.getImage() );
            bigPictureStyle.setSummaryText( response.getDescription() );
        }
        else
        {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
                    notificationBuilder );
            bigTextStyle.bigText( response.getDescription() );
        }

        Notification notification = notificationBuilder.build();

        // defaults is a field of the built Notification, so these flags are added after build.
        if ( response.getNotificationAd().isSoundEnabled() )
        {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Vibration needs both the ad's setting and AppConfigChecker.canVibrate, while sound needs
        // only the ad's setting.
        if ( response.getNotificationAd().isVibrationEnabled() && AppConfigChecker
                .canVibrate( AppContextHolder.getContext() ) )
        {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Fetched through the stored context, so posting works whichever caller reached this
        // method.
        NotificationManager notificationManager = (NotificationManager) AppContextHolder
                .getContext().getSystemService( Context.NOTIFICATION_SERVICE );
        // The id is constant, so each new ad notification replaces the previous one still on
        // display.
        notificationManager.notify( 8233, notification );

        // Registers the shown notification ad. Registration happens only after notify, so aborted
        // notifications are never registered.
        new AdRegistrationManager( response.getNotificationAd() )
                .register( AppContextHolder.getContext() );
    }

    /**
     * Checks run in order and only the first failure is logged. A failing final setup check
     * returns false with no warning.
     */
    private static boolean canEnableNotifications(Context context)
    {
        boolean canEnable = false;
        // Example: a valid SDK version and a registered app but a disabled SDK module stop at the
        // third check and log only the "Invalid application state" warning.
        if ( !Validator.isValidSDKVersion() )
        {
            // Worded "toggled" because this check also blocks disabling; the later messages speak
            // of enabling.
            DevLogger.w("Notifications could not be toggled: " + AdError.INVALID_SDK_VERSION);
        }
        else if ( !AppConfigChecker.isAppRegistered( context ) )
        {
            DevLogger.w("Notifications could not be enabled. " +
                    "You must register your application for ads " +
                    "before using this service");
        }
        else if ( !AdsModules.sdkModule.isEnabled() )
        {
            DevLogger.w("Notifications could not be enabled: " +
                    "Invalid application state. Check your log for more details");
        }
        else if ( !InLoco.isLocationTrackingEnabled( context ) )
        {
            DevLogger.w("Notifications could not be enabled. " +
                    "You must enable background location tracking before using this service");
        }
        else if ( requiresChannels( context ) )
        {
            DevLogger.w("Notifications could not be enabled. Notification channels are not " +
                    "supported yet.");
        }
        else if ( AppConfigChecker.isNotificationSetupValid( context ) )
        {
            canEnable = true;
        }

        return canEnable;
    }

    /**
     * Example: an app targeting API 26 on an API 26 device gets true here, while the same app on
     * an API 25 device gets false.
     */
    private static boolean requiresChannels(Context context)
    {
        // When both the device check and the app's target are above 25, this reports channels as
        // required and enabling is refused.
        return Validator.isAboveAndroid25() && Validator.targetsAboveVersion( context,
                Build.VERSION_CODES.N_MR1 );
    }

}
