/*
 * Static registry through which ads code reaches its services: init stores the AdsServiceProvider,
 * and each getter reads one of its fields. A getter called before init starts the SDK module with
 * the app context and expects that start to call init; if it does not, the getter throws. The
 * error manager lives outside the provider, so errors can be logged before any start.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdLoaderExecutor;
import com.nornera.android.ads.core.AdsDataLoader;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.notification.NotificationSettings;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.private_.RequestParams;

/**
 * Where the ads code gets its services. They are made at SDK start (init); a service asked for
 * before that starts the SDK first. The error manager is there from the beginning.
 */
public final class ServiceLocator {

    /**
     * Created when the class loads, before any provider exists; this same instance is handed to
     * the notification manager.
     */
    private static final ErrorManager errorManager = new ErrorManager();

    private static AdsServiceProvider provider;

    private ServiceLocator() {
    }

    /**
     * A later call replaces the provider, so getters then return the new provider's services,
     * while references taken earlier keep the old ones.
     */
    public static synchronized void init(AdsServiceProvider serviceProvider) {
        provider = serviceProvider;
    }

    private static AdsServiceProvider provider() {
        if (provider == null) {
            AdsModules.sdkModule.start(AppContextHolder.getContext());
        }
        // The second check is needed because start is only expected to call init; if it returns
        // without doing so, the caller gets an IllegalStateException instead of a null provider.
        if (provider == null) {
            throw new IllegalStateException("The ads SDK could not start");
        }
        return provider;
    }

    /**
     * Needs no provider, so it never triggers the SDK start.
     */
    public static ErrorManager getErrorManager() {
        return errorManager;
    }

    public static NotificationAdManager getNotificationAdManager() {
        return provider().getNotificationAdManager(errorManager);
    }

    public static ConfigurationManager getConfigurationManager() {
        return provider().configurationManager;
    }

    public static AnalyticsManager getAnalyticsManager() {
        return provider().analyticsManager;
    }

    public static NotificationSettings getNotificationSettings() {
        return provider().notificationSettings;
    }

    public static AdReporter getAdReporter() {
        return provider().adReporter;
    }

    public static AdsDataLoader getDataLoader() {
        return provider().dataLoader;
    }

    public static TimeProvider getTimeProvider() {
        return provider().timeProvider;
    }

    public static AdLoaderExecutor getAdLoaderExecutor() {
        return provider().adLoaderExecutor;
    }

    public static RequestParams getRequestParams() {
        return provider().requestParams;
    }

}
