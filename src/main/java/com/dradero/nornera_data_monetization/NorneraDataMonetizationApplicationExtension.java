/*
 * Configures and starts a location SDK when the app starts. After the Application's own onCreate,
 * it reads the consent and logging flags from private shared preferences and passes them to
 * initSDK, which sets the options and then calls init. Missing flags default to false, so tracking
 * stays off until consent is stored.
 */
package com.dradero.nornera_data_monetization;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.dradero.tlpgame_extended_application.IApplicationExtension;
import com.dradero.tlplib.logging.Log;

import java.util.Collections;
import java.util.List;

public class NorneraDataMonetizationApplicationExtension implements IApplicationExtension {
    @Override
    public List<String> specificProcessesNames() {
        return Collections.emptyList();
    }

    @Override
    public void onCreatePreSuper(Application application) {
    }

    @Override
    public void onCreatePostSuper(Application application) {
        final String appKey = "YOUR_INLOCO_APP_KEY";
        SharedPreferences sharedPref = application.getSharedPreferences("NorneRaDataMonetization", Application.MODE_PRIVATE);

        boolean hasConsent = sharedPref.getBoolean("hasConsent", false);
        boolean logEnabled = sharedPref.getBoolean("logEnabled", false);

        initSDK(application, appKey, hasConsent, logEnabled);
    }

    @Override
    public void onTerminate(Application application) {
    }

    /**
     * Static, so it can be called with explicit flags without an extension instance.
     */
    public static void initSDK(Context context, String appKey, boolean hasConsent, boolean logEnabled) {

        if(logEnabled) {
            Log.log(android.util.Log.DEBUG, "NorneRaDataMonetization", "hasConsent = " + hasConsent);
        }

        InLocoOptions options = InLocoOptions.getInstance(context);
        // Tracking follows consent exactly: hasConsent false disables it.
        options.setLocationTrackingEnabled(hasConsent);
        options.setLocationKey(appKey);
        options.setLogEnabled(logEnabled);

        // All options are set above before init receives them.
        InLoco.init(context, options);
    }
}
