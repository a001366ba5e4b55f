/*
 * Fetches the app-wide ads configuration asynchronously through AdsDataLoader and keeps the latest
 * one as a string in a named preferences config. A failed load only logs a warning and leaves the
 * previously stored configuration in place.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdsDataLoader;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.ConfigManager;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.ResultCallback;

import org.json.JSONObject;

/**
 * Keeps the app's ads configuration that the server sends.
 */
public class ConfigurationManager {

    private final Context context;
    private final AdsDataLoader dataLoader;

    ConfigurationManager(Context context, AdsDataLoader dataLoader) {
        this.context = context.getApplicationContext();
        this.dataLoader = dataLoader;
    }

    /**
     * Loads the app's configuration from the server and stores it (the SDK start passes null).
     */
    public void update(JSONObject configuration) {
        // The request is for the app as a whole (null ad unit id), and what gets stored is the
        // JSON the server returns, not the argument.
        dataLoader.loadConfig(new AdRequestParams(null), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                store(result);
            }

            @Override
            public void onError(NorneRaException error) {
                DevLogger.w("Ads configuration could not be updated", error);
            }
        });
    }

    /**
     * commit writes synchronously on whatever thread runs the callback; each later success
     * overwrites the "configuration" key.
     */
    private void store(JSONObject configuration) {
        ConfigManager.getInstance(context).getConfig("com.nornera.android.ads.Configuration")
                .putString("configuration", configuration.toString()).commit();
    }

}
