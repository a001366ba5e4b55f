package com.nornera.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdsClient;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.listeners.CategoriesRequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.core.communication.listeners.StoresRequestListener;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.exception.util.ExceptionMapping;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.Category;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.Store;
import com.nornera.android.private_.SdkModules;
import com.nornera.android.private_.SdkInitializer;
import com.nornera.android.private_.RequestCallback;
import com.nornera.android.private_.LocationRequestConfig;
import com.nornera.android.private_.MapsLocationRequestConfig;
import com.nornera.android.private_.LocationClient;
import com.nornera.android.private_.LocationAccuracy;
import com.nornera.android.private_.RetailClient;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.resources.exception.NorneRaException;

import java.util.List;
import java.util.Locale;

/**
 * The main class of the SDK.
 * <p>
 * <b>WARNING: This class does only static calls. Do not instantiate it.</b>
 * <p>
 * This class is responsible for the initialization of the SDK, for notification
 * ads handling, location requests and retail information requests.
 * <p>
 * Results of the asynchronous requests are delivered to the given listeners on
 * the main thread.
 */
public final class NorneRa {
   
    /*
     * Prevents from being instantiated.
     */
    private NorneRa() {
        super();
    }

    /**
     * Discard a Notification Ad by id.
     * 
     * @param adId
     *            the Notification Ad id.
     * 
     * @return <b>true</b> if the Notification Ad was discarded, or
     *         <b>false</b> otherwise.
     */
    public static boolean discardNotificationById(Context context, String adId) {
        // Each call looks up the NotificationAdManager for the given context. No notification
        // state is kept in this class.
        return NotificationAdManager.getInstance(context).discardNotification(adId);
    }

    /**
     * Retrieves a Notification Ad by id.
     * 
     * @param adId
     *            the Notification Ad id.
     * 
     * @return the {@link NotificationAdResponse} from the Notification Ad.
     */
    public static NotificationAdResponse getNotificationById(Context context, String adId) {
        return NotificationAdManager.getInstance(context).getNotification(adId);
    }

    /**
     * Initialize the SDK.
     * 
     * @param context
     *            Application context
     */
    public static void init(@NonNull Context context, NorneRaOptions options) {
        // Only the application context is passed on, so the SDK does not keep a reference to a
        // caller's Activity.
        SdkInitializer.init(context.getApplicationContext(), options, SdkModules.Module.SDK);
    }

    /**
     * Returns if Notification Ad is enabled.
     * 
     * @return <b>true</b> if Notification Ads is enabled, or
     *         <b>false</b> otherwise.
     */
    public static boolean isNotificationAdEnabled(Context context) {
        return NotificationAdManager.isNotificationAdEnabled(context);
    }

    /**
     * Unregisters the listener from location updates.
     * 
     * @param context
     *            application context.
     * @param listener
     *            the {@link com.nornera.android.location.listeners.LocationListener} implemented to be removed.
     */
    public static void removeLocationUpdates(Context context, LocationListener listener) {
        LocationClient.removeLocationUpdates(context, listener);
    }

    /**
     * Unregisters the listener from location updates.
     *
     * @param context
     *            application context.
     * @param listener
     *            the {@link com.nornera.android.location.listeners.LocationListener} implemented to be removed.
     */
    public static void removeMapsLocationUpdates(Context context, LocationListener listener) {
        // This uses the same removal call as removeLocationUpdates. The listener alone identifies
        // the registration, whichever config it was started with.
        LocationClient.removeLocationUpdates(context, listener);
    }

    /**
     * Send a request to retrieve available ads categories.
     * 
     * @param context
     *            The Application context
     * @param locale
     *            The locale for categories requested
     * @param listener
     *            The listener to get the request result
     */
    public static void requestAdsCategories(Context context, Locale locale,
            final CategoriesRequestListener listener) {
        // The result arrives only through the listener. This method returns nothing, so unlike
        // requestMaps or requestStores the request cannot be canceled by the caller.
        AdsClient.requestCategories(context, locale, new RequestCallback<List<Category>>() {
            @Override
            public void onFailure(final NorneRaException exception) {
                // Delivery is re-posted to the main thread, so the listener always runs there,
                // whichever thread the callback arrives on.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The internal NorneRaException is mapped to the public exception type
                        // that the listener API uses.
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }

            @Override
            public void onSuccess(final List<Category> response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is handed over as received from AdsClient.
                        listener.onRequestFinished(response);
                    }
                });
            }
        });
    }

    /**
     * Request device's location permission, if needed, and access to the LocationService.
     *
     * @param activity
     *            activity that is showing the permission request dialog, if needed.
     * @param exclusive
     *            if the service should be enabled even if the user refuses the permission
     */
    public static void requestCoarseLocationPermission(Activity activity, boolean exclusive) {
        // This forwards to the same LocationClient call as requestLocationPermission. No accuracy
        // level is passed at this point.
        LocationClient.requestLocationPermission(activity, exclusive);
    }

    /**
     * Requests location information once.
     *
     * @param context application context.
     * @param listener a LocationListener to listen to the result.
     */
    public static void requestLocation(Context context, LocationListener listener) {
        // This uses the default LocationRequestConfig. requestLocationUpdates uses the same config
        // type but forces FINE accuracy.
        LocationClient.requestLocation(context, listener, new LocationRequestConfig());
    }

    /**
     * Requests device's location permission, if needed, and access to the LocationService.
     *
     * @param activity
     *            activity that is showing the permission request dialog, if needed.
     * @param exclusive
     *            if the service should be enabled even if the user refuses the permission
     */
    public static void requestLocationPermission(Activity activity, boolean exclusive) {
        LocationClient.requestLocationPermission(activity, exclusive);
    }

    /**
     * Requests Location Updates with fine accuracy.
     * 
     * @param context
     *            application context.
     * @param listener
     *            a LocationListener to listen to the result.
     */
    public static void requestLocationUpdates(Context context, LocationListener listener) {
        // The anonymous subclass overrides only the accuracy. Every other setting comes from
        // LocationRequestConfig.
        LocationClient.requestLocationUpdates(context, listener, new LocationRequestConfig() {
            @Override
            public LocationAccuracy getAccuracy() {
                return LocationAccuracy.FINE;
            }
        });
    }

    /**
     * Download the Map image based on retail and map information.
     * <p>
     * This is a shortcut for {@link #requestMapImage(Context, String, String, boolean, RetailMapImageRequestListener)}
     * with <b>withCache</b> equals to <b>true</b>.
     *
     * @see #requestMapImage(Context, String, String, boolean, RetailMapImageRequestListener)
     */
    public static Request requestMapImage(Context context, String retailId,
            String mapId, final RetailMapImageRequestListener listener) {
        // withCache is fixed to true, so a cached image may be returned.
        return requestMapImage(context, retailId, mapId, true, listener);
    }

    /**
     * Download the Map image based on retail and map information.
     *
     * @param context
     *          Application context.
     * @param retailId
     *          Identifier of the retail in which the map belongs.
     * @param mapId
     *          Identifier of the map in which is desired to get the image.
     * @param withCache
     *          If the image can be retrieved from cache.
     * @param listener
     *          {@link RetailMapImageRequestListener} to get the response.
     *
     * @return a {@link Request} of the operation, which can be canceled.
     */
    public static Request requestMapImage(Context context, String retailId,
            String mapId, boolean withCache, final RetailMapImageRequestListener listener) {
        // The returned Request is the caller's handle for canceling. Results and failures reach
        // the listener on the main thread.
        return RetailClient.requestMapImage(context, retailId, mapId, withCache, new RequestCallback<RetailMapImage>() {
            @Override
            public void onSuccess(final RetailMapImage response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(response);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures go through the same mapping as the other requests, so every
                        // listener receives the same exception type.
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Request a list of {@link RetailMap} based on retail id.
     *
     * @param context
     *          Application context.
     * @param retailId
     *          Identifier of the retail in which the maps belongs.
     * @param listener
     *          {@link RetailMapsRequestListener} to get the response.
     * @return a {@link Request} of the operation, which can be canceled.
     * @throws NorneRaAPIException
     *          if a SDK error occurs.
     */
    public static Request requestMaps(Context context, String retailId,
            final RetailMapsRequestListener listener) throws NorneRaAPIException {
        // Delivery follows the same pattern as requestAdsCategories: both outcomes are re-posted
        // to the main thread, and failures are mapped first.
        return RetailClient.requestMaps(context, retailId, new RequestCallback<List<RetailMap>>() {
            @Override
            public void onFailure(final NorneRaException exception) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }

            @Override
            public void onSuccess(final List<RetailMap> response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(response);
                    }
                });
            }
        });
    }

    /**
     * Requests location information once.
     *
     * @param context application context.
     * @param listener a LocationListener to listen to the result.
     */
    public static void requestMapsLocation(Context context, LocationListener listener) {
        // This uses MapsLocationRequestConfig instead of the default config.
        // requestMapsLocationUpdates uses the same config, and updates started there are ended by
        // removeMapsLocationUpdates.
        LocationClient.requestLocation(context, listener, new MapsLocationRequestConfig());
    }

    /**
     * Requests Location Updates.
     *
     * @param context
     *            application context.
     * @param listener
     *            a LocationListener to listen to the result.
     */
    public static void requestMapsLocationUpdates(Context context, LocationListener listener) {
        // Updates keep arriving until removeMapsLocationUpdates is called with the same listener.
        LocationClient.requestLocationUpdates(context, listener, new MapsLocationRequestConfig());
    }

    /**
     * Request permissions for the current activity.
     * 
     * @param activity
     *            activity that is showing the permission request dialog, if
     *            needed.
     * @param permissions
     *            array of permissions to be requested.
     * @param exclusive
     *            if the service should be enabled even if the user refuses the
     *            permission
     * @param listener
     *            listen to the result of permission request and if permissions
     *            was granted or not
     */
    public static void requestPermissions(Activity activity, String[] permissions,
            boolean exclusive, PermissionsListener listener) {
        // This delegates to the PermissionsManager singleton. The outcome, including whether
        // permissions were granted, reaches the listener.
        PermissionsManager.getInstance().requestPermissions(activity, permissions, exclusive, listener);
    }

    /**
     * Download an image based on image id.
     * <p>
     * This is a shortcut for {@link #requestRetailImage(Context, String, boolean, ImageRequestListener)}
     * with <b>withCache</b> equals to <b>true</b>.
     *
     * @see #requestRetailImage(Context, String, boolean, ImageRequestListener)
     */
    public static Request requestRetailImage(Context context, String imageId, final ImageRequestListener listener) {
        // withCache is fixed to true.
        return requestRetailImage(context, imageId, true, listener);
    }

    /**
     * Download an image based on image id.
     * <p>
     * The main objective of this method is to download an image in the <i>full size</i> version, defined on server. 
     * If it's required to download an thumbnail image, use {@link #requestRetailImageThumbnail(Context, String, boolean, ImageRequestListener)}.
     *
     * @param context
     *          Application context.
     * @param withCache
     *          If the image can be retrieved from cache.
     * @param imageId
     *          Identifier of the image source.
     * @param listener
     *          {@link ImageRequestListener} to get the response.
     *
     * @return a {@link Request} of the operation, which can be canceled.
     */
    public static Request requestRetailImage(Context context, String imageId, boolean withCache,
            final ImageRequestListener listener) {
        // This fetches the full-size image. The thumbnail method below follows the same delivery
        // pattern for the small version.
        return RetailClient.requestRetailImage(context, imageId, withCache, new RequestCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(response);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Download an thumbnail image based on image id. 
     * <p>
     * This is a shortcut for {@link #requestRetailImageThumbnail(Context, String, boolean, ImageRequestListener)}
     * with <b>withCache</b> equals to <b>true</b>.
     *
     * @see #requestRetailImageThumbnail(Context, String, boolean, ImageRequestListener)
     */
    public static Request requestRetailImageThumbNail(Context context, String imageId,
            final ImageRequestListener listener) {
        // The name is spelled ThumbNail. It forwards to requestRetailImageThumbnail with withCache
        // set to true.
        return requestRetailImageThumbnail(context, imageId, true, listener);
    }

    /**
     * Download an thumbnail image based on image id. 
     * <p>
     * The main objective of this method is to download an image in a proportionally small size,
     * to display in a list of retail images. If it's required to download an image in the complete size, 
     * use {@link #requestRetailImage(Context, String, boolean, ImageRequestListener)}.
     *
     * @param context
     *          Application context.
     * @param withCache
     *          If the image can be retrieved from cache.
     * @param imageId
     *          Identifier of the image source.
     * @param listener
     *          {@link ImageRequestListener} to get the response.
     *
     * @return a {@link Request} of the operation, which can be canceled.
     */
    public static Request requestRetailImageThumbnail(Context context, String imageId, 
            boolean withCache, final ImageRequestListener listener) {
        // Both outcomes are re-posted to the main thread before the listener sees them.
        return RetailClient.requestRetailImageThumbnail(context, imageId, withCache, new RequestCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(response);
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException exception) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }
        });
    }

    /**
     * Request a list of Retail.
     * 
     * @param context
     *            Application context.
     * @param listener
     *            {@link RetailsRequestListener} to get request result.
     */
    public static void requestRetails(Context context, final RetailsRequestListener listener) {
        // The return type is void, so this request cannot be canceled through this call. The
        // listener still runs on the main thread.
        RetailClient.requestRetails(context, new RequestCallback<List<Retail>>() {
            @Override
            public void onFailure(final NorneRaException exception) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }

            @Override
            public void onSuccess(final List<Retail> response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(response);
                    }
                });
            }
        });
    }

    /**
     * Request a list of Stores, based on retail information.
     *
     * @param context
     *          Application context
     * @param retailID
     *          retail Id reference
     * @param locale
     *            The locale for stores requested
     * @param listener
     *          {@link StoresRequestListener} to get request result
     *
     * @return a {@link Request} of the operation, which can be canceled.
     */
    public static Request requestStores(Context context, String retailID, Locale locale, final StoresRequestListener listener) {
        // Stores are requested in the given locale. The returned Request can cancel the operation.
        return RetailClient.requestStores(context, retailID, locale, new RequestCallback<List<Store>>() {
            @Override
            public void onFailure(final NorneRaException exception) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFailed(ExceptionMapping.parseException(exception));
                    }
                });
            }

            @Override
            public void onSuccess(final List<Store> response) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestFinished(response);
                    }
                });
            }
        });
    }

    /**
     * Enable Notification Ad.
     * 
     * @param context
     *            Application context.
     * @param enabled
     *            true to enable Notification Ad, or false otherwise.
     */
    public static void setNotificationAdEnabled(Activity context, boolean enabled) {
        // This takes an Activity rather than a plain Context.
        NotificationAdManager.setNotificationAdEnabled(context, enabled);
    }

    /**
     * Configure Notification Ad request parameters.
     * 
     * @param request
     *            a request to set the context.
     */
    public static void setNotificationAdRequest(Context context, NotificationAdRequest request) {
        // The request is forwarded unchanged to NotificationAdManager.
        NotificationAdManager.setNotificationAdRequest(context, request);
    }

    /**
     * Show Notification Ad by id.
     * 
     * @param adId
     *            the Notification Ad id.
     */
    public static void showNotificationById(Context context, String adId) {
        // The manager is looked up per context, just as in getNotificationById and
        // discardNotificationById.
        NotificationAdManager.getInstance(context).showNotification(adId);
    }

}
