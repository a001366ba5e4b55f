/*
 * Builds the ads services once per SDK start and keeps them in package-visible fields that
 * ServiceLocator reads. The constructor wires them in order: one HttpDataLoader on the request
 * parameters is shared by the configuration and analytics managers, and the executor runs on the
 * request parameters' handler. The notification ad manager is the only service created lazily, on
 * its first request.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdLoaderExecutor;
import com.nornera.android.ads.core.HttpDataLoader;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.notification.GeofenceNotificationAdManager;
import com.nornera.android.ads.notification.NotificationSettings;
import com.nornera.android.core.private_.RequestParams;

/**
 * Creates the ads services the ServiceLocator hands out, all on the SDK's request parameters.
 */
public class AdsServiceProvider {

    final Context context;
    final RequestParams requestParams;
    final HttpDataLoader dataLoader;
    final AdLoaderExecutor adLoaderExecutor;
    final ConfigurationManager configurationManager;
    final AnalyticsManager analyticsManager;
    final AdReporter adReporter = new AdReporter();
    final TimeProvider timeProvider = new TimeProvider();
    final NotificationSettings notificationSettings = new NotificationSettings();
    private NotificationAdManager notificationAdManager;

    public AdsServiceProvider(Context context, NorneRaOptions options, RequestParams requestParams) {
        // Keeping the application context rather than the one passed stops a short-lived context,
        // such as an activity, from being held by this long-lived object.
        this.context = context.getApplicationContext();
        this.requestParams = requestParams;
        dataLoader = new HttpDataLoader(requestParams);
        adLoaderExecutor = new AdLoaderExecutor(requestParams.getHandler());
        // ConfigurationManager reduces the context it gets to the application context itself.
        configurationManager = new ConfigurationManager(context, dataLoader);
        analyticsManager = new AnalyticsManager(dataLoader);
    }

    /**
     * Synchronized so that two first calls on different threads still build only one manager. The
     * error manager given on the first call is the one kept; arguments on later calls are not
     * used.
     */
    synchronized NotificationAdManager getNotificationAdManager(ErrorManager errorManager) {
        if (notificationAdManager == null) {
            notificationAdManager = new GeofenceNotificationAdManager(context, adLoaderExecutor, errorManager);
        }
        return notificationAdManager;
    }

}
