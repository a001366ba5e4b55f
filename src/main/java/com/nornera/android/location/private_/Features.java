/*
 * Declares the SDK features as a dependency graph of modules: geofencing needs location, and core
 * needs both. Every feature stores the application context when it initializes, and the service
 * locator's preferences and commands read that context later. Core also applies the logging option
 * and, in its background phase, may start the location service.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.Module;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationBroadcaster;

/**
 * The location SDK's features, each initialized once with the stored options. Initializing core
 * (InLoco.init) initializes location and geofencing first and then, with tracking enabled, starts
 * the location service.
 */
public final class Features
{
    public static final Feature location = new Feature("Location");
    public static final Feature geofencing = new Feature("Geofencing", location);
    public static final Feature configurableModels = new Feature("Configurable Models");
    public static final Feature permissions = new Feature("Permissions");
    public static final Feature core = new Feature("Core", location, geofencing)
    {
        @Override
        protected void onInitialize(Context context, InLocoOptions options)
        {
            // super stores the context before logging is configured.
            super.onInitialize(context, options);
            SdkConfig.setEnabled(options.isLogEnabled());
        }

        /**
         * Runs after the dependencies' background phase, so the service finds location initialized.
         */
        @Override
        protected void onInitializeBackground(Context context, InLocoOptions options)
        {
            // With tracking off, initialization sends no start command.
            if (options.isLocationTrackingEnabled())
            {
                LocationBroadcaster.Commands.start(context, ServiceStartArguments.create(context));
            }
        }
    };

    private Features()
    {
    }

    public static class Feature extends Module<InLocoOptions>
    {
        @SafeVarargs
        Feature(String name, Feature... dependencies)
        {
            super(name, dependencies);
        }

        /**
         * Initializes the feature, and its dependencies first, with the stored options.
         */
        public void initialize(Context context)
        {
            // Reads the options from storage through InLocoOptions, so callers need only a
            // context.
            initialize(context, InLocoOptions.getInstance(context));
        }

        @Override
        protected void onInitialize(Context context, InLocoOptions options)
        {
            // Every feature sets the same holder, so any initialized feature makes
            // ServiceLocator's context-bound calls usable.
            AppContextHolder.setContext(context);
        }
    }
}
