/*
 * Builds the ads SDK's startup modules as a fixed chain of ModuleBase instances, each given the
 * earlier ones as dependencies, and collects them in allModules. The main module sets up the
 * context, logging, ids, credentials and request parameters, plus the service locator that the
 * later modules read through ServiceLocator. It then disables the sdk module when credentials are
 * missing. Every other module reports itself enabled only while the sdk module is, so that one
 * switch turns off the whole chain.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdsInitializer;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.private_.AdsCredentials;
import com.nornera.android.ads.private_.AdsParameters;
import com.nornera.android.ads.private_.AdsServiceProvider;
import com.nornera.android.ads.private_.AdsThread;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.ads.util.LocationSettings;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.Module;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.RequestParams;
import com.nornera.android.core.private_.StorageMigration;
import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoPrivate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdsModules {

    private static final String logTag = LogHelper.getTag(AdsModules.class);

    /**
     * Static fields initialize in textual order, so each module is created after the ones it lists
     * as dependencies; moving a line up would pass null in their place.
     */
    public static final ModuleBase mainModule = createMainModule();

    public static final ModuleBase configurableModelsModule = createConfigurableModelsModule(mainModule);

    /**
     * Error upload and analytics both depend only on main and configurable models, so neither is
     * listed as a dependency of the other.
     */
    public static final ModuleBase errorUploadModule = createErrorUploadModule(mainModule, configurableModelsModule);

    public static final ModuleBase analyticsModule = createAnalyticsModule(mainModule, configurableModelsModule);

    public static final ModuleBase adsModule = createAdsModule(mainModule, configurableModelsModule,
            errorUploadModule, analyticsModule);

    public static final ModuleBase sdkModule = createSdkModule(mainModule, configurableModelsModule,
            errorUploadModule, analyticsModule, adsModule);

    /**
     * Wrapped in an ArrayList so the list can be changed; the order follows the dependency chain,
     * main first and sdk last.
     */
    public static final List<ModuleBase> allModules = new ArrayList<>(Arrays.asList(mainModule,
            configurableModelsModule, errorUploadModule, analyticsModule, adsModule, sdkModule));

    private static ModuleBase createMainModule(ModuleBase... dependencies) {
        return new ModuleBase("Ads - Main", dependencies) {

            @Override
            protected void onInitialize(Context context, Object env) {
                // The main module overrides onInitialize, while every other module here overrides
                // onInitializeBackground.
                initialize(context, (NorneRaOptions) env);
            }

            // Order matters here. The context holder is set first because the credentials check
            // reads it back, CoreProvider.init runs before createMetadata reads the client id, and
            // the AdsThread exists before its handler goes into the request parameters.
            protected void initialize(Context context, NorneRaOptions norneRaOptions) {
                //initializing context holder
                AppContextHolder.setContext(context);
                //initializing logs
                SdkConfig.setEnabled(norneRaOptions.isLogEnabled());
                StorageMigration.migrate(context, SdkConfig.versionCode);

                // init in loco ids
                CoreProvider.init(context, norneRaOptions.getAdsKey());
                AdsCredentials.initialize(context);

                //Validate dependencies
                Validator.libraryDependencies();

                AdsThread thread = new AdsThread(context);

                // Request Parameters
                RequestParams requestParams = new RequestParams.Builder()
                        .setContext(context)
                        .setHandler(thread.getHandler())
                        .setMetadata(createMetadata(context, norneRaOptions))
                        .setDefaults(AdsParameters.getDefaults())
                        .build();

                // Service Locator
                ServiceLocator.init(new AdsServiceProvider(context, norneRaOptions, requestParams));

                DevLogger.i(context, "In Loco Ads 3.4.3 is running");

                // Missing credentials disable sdkModule, and through isEnabled every other module
                // too, as well as SdkConfig's sdk module.
                if (!AdsCredentials.hasCredentials(AppContextHolder.getContext())) {
                    DevLogger.e("Error: Ad init without id or secret.  You must call NorneRa.init with your credentials before trying to show Ads");
                    sdkModule.disable();
                    SdkConfig.Modules.sdk.disable();
                }
            }

            @Override
            protected void onError(Throwable e) {
                // The super call logs the error through ModuleBase.onError, followed by the same
                // two disables as for missing credentials.
                super.onError(e);
                sdkModule.disable();
                SdkConfig.Modules.sdk.disable();
            }

        };
    }

    private static ModuleBase createAdsModule(ModuleBase... dependencies) {
        return new ModuleBase("Ads - Ads", dependencies) {

            @Override
            protected void onInitializeBackground(Context context, Object env) {
                initialize(context, (NorneRaOptions) env);
            }

            protected void initialize(Context context, NorneRaOptions norneRaOptions) {

                // Outside development mode, logs the device id together with the call that would
                // mark this device for test ads.
                if (!norneRaOptions.isDevelopmentEnvironment()) {
                    DevLogger.i(String.format("To get test ads on this device, call norneRaOptions.setDevelopmentDevices(\"%s\");", DeviceProfile.getDeviceId(AppContextHolder.getContext())));
                }

                AdsInitializer.initialize(AppContextHolder.getContext());

            }

        };
    }

    private static ModuleBase createConfigurableModelsModule(ModuleBase... dependencies) {
        return new ModuleBase("Ads - Configurable Models", dependencies) {

            @Override
            protected void onInitializeBackground(Context context, Object norneRaOptions) {
                initialize(context, (NorneRaOptions) norneRaOptions);
            }

            protected void initialize(Context context, NorneRaOptions norneRaOptions) {

                ServiceLocator.getConfigurationManager().update(null);

            }

        };
    }

    private static ModuleBase createAnalyticsModule(ModuleBase... dependencies) {
        return new ModuleBase("Ads - Analytics", dependencies) {

            @Override
            protected void onInitializeBackground(Context context, Object norneRaOptions) {
                initialize(context, (NorneRaOptions) norneRaOptions);
            }

            protected void initialize(Context context, NorneRaOptions norneRaOptions) {
                ServiceLocator.getAnalyticsManager().start();
            }

        };
    }

    private static ModuleBase createSdkModule(ModuleBase... dependencies) {
        return new ModuleBase("Ads - Sdk", dependencies) {

            @Override
            protected void onInitializeBackground(Context context, Object norneRaOptions) {
                initialize(context, (NorneRaOptions) norneRaOptions);
            }

            protected void initialize(Context context, NorneRaOptions norneRaOptions) {

                // Marks the storage, permission and sdk entries of SdkConfig.Modules initialized
                // before any location work.
                SdkConfig.Modules.storage.markInitialized();
                SdkConfig.Modules.permission.markInitialized();
                SdkConfig.Modules.sdk.markInitialized();

                // Location is checked separately at each step; configurable models and location
                // start whenever it is enabled, regardless of the client id.
                if (LocationSettings.isLocationEnabled()) {
                    InLocoPrivate.initConfigurableModels(AppContextHolder.getContext());
                    InLocoPrivate.initLocation(AppContextHolder.getContext());
                }

                // Geofencing needs both a client id and location; the notification geofence
                // listener is registered under "push" only when notifications are also enabled.
                if (Validator.hasClientId(CoreProvider.getInstance(AppContextHolder.getContext())) && LocationSettings.isLocationEnabled()) {
                    InLocoPrivate.initGeofencing(AppContextHolder.getContext());

                    if (ServiceLocator.getNotificationSettings().isEnabled(AppContextHolder.getContext())) {
                        InLocoPrivate.Geofencing.registerListener(AppContextHolder.getContext(), NotificationAdManager.GeofenceEventListener.class, "push");
                    }
                }

                // Runs last, after the geofencing setup, and only with location enabled.
                if (LocationSettings.isLocationEnabled()) {
                    InLocoPrivate.requestLocalizationRefresh(AppContextHolder.getContext());
                }

            }

        };
    }

    private static ModuleBase createErrorUploadModule(ModuleBase... dependencies) {
        return new ModuleBase("Ads - Error Upload", dependencies) {

            @Override
            protected void onInitializeBackground(Context context, Object norneRaOptions) {
                initialize(context, (NorneRaOptions) norneRaOptions);
            }

            protected void initialize(Context context, NorneRaOptions norneRaOptions) {
                // Marks errorUpload initialized before uploading, so the flag is already set if
                // uploadErrors throws.
                SdkConfig.Modules.errorUpload.markInitialized();

                ServiceLocator.getErrorManager().uploadErrors();
            }

        };
    }

    /**
     * Base for all modules here, with env typed as Object so each subclass casts it to
     * NorneRaOptions.
     */
    public static class ModuleBase extends Module<Object> {

        public ModuleBase(String name, ModuleBase... dependencies) {
            super(name, dependencies);
        }

        /**
         * Passes the shared options instance as env, which each module's initialize casts back to
         * NorneRaOptions.
         */
        public void start(Context context) {
            super.initialize(context, NorneRaOptions.getInstance(context));
        }

        /**
         * The sdk module answers from its own state; every other module also needs the sdk module
         * enabled. For example, once main disables sdkModule, analyticsModule.isEnabled returns
         * false even if its own flag is on.
         */
        @Override
        public boolean isEnabled() {
            if (this.equals(AdsModules.sdkModule)) {
                return super.isEnabled();
            } else {
                return super.isEnabled() && AdsModules.sdkModule.isEnabled();
            }
        }

        @Override
        protected void onError(Throwable throwable) {
            super.onError(throwable);
            ServiceLocator.getErrorManager().logError(logTag, throwable, AdsModules.sdkModule);
        }

    }

    /**
     * Both app_id and ads_app_id carry the same client id, which is empty when the id provider has
     * none, plus the development flag under dev.
     */
    private static Map<String, Serializable> createMetadata(Context context, NorneRaOptions norneRaOptions) {
        Map<String, Serializable> metadata = new HashMap<>();
        metadata.put("app_id", CoreProvider.getClientId(context));
        metadata.put("ads_app_id", CoreProvider.getClientId(context));
        metadata.put("dev", norneRaOptions.isDevelopmentEnvironment());

        return metadata;
    }

}
