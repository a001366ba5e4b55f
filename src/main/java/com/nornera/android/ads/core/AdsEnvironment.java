/*
 * Exposes environment checks for the ads code. Development mode comes from the per-context
 * options, while the static block turns debug settings on once, when the class loads, and only for
 * a develop build.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.core.BuildConfig;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.util.DebugSettings;

public class AdsEnvironment {

    public static boolean isDevelopmentEnvironment(Context context) {
        return NorneRaOptions.getInstance(context).isDevelopmentEnvironment();
    }

    /**
     * Read once from SdkConfig at class load.
     */
    public final static String instanceId = SdkConfig.instanceId;

    static {
        // debug settings are enabled only in the develop environment
        switch (BuildConfig.ENVIRONMENT_STATE) {
            case BuildConfig.ENVIRONMENT_DEVELOP:
                DebugSettings.setDebugEnabled(true);
                break;
            default:
                break;
        }
    }

}
