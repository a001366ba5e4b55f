package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.private_.NorneRaException;

/**
 * Class that must be used in case you want to display information for development purposes only. Logging is
 * enabled only while {@link SdkConfig#isEnabled()} returns <code>true</code>.
 */
public final class DevLogger {

    private DevLogger() {
    }

    public static void d(String message) {
        if (SdkConfig.isEnabled()) {
            // Every method logs under the fixed tag "NorneRa", so filtering logcat by that tag
            // shows all of them.
            Log.d("NorneRa", message);
        }
    }

    public static void i(Context context, String message) {
        if (SdkConfig.isEnabled()) {
            // Unlike the other methods, this one goes through LogHelper instead of calling Log
            // directly.
            LogHelper.logInfo(context, "NorneRa", message);
        }
    }

    public static void i(String message) {
        if (SdkConfig.isEnabled()) {
            Log.i("NorneRa", message);
        }
    }

    public static void w(String message) {
        if (SdkConfig.isEnabled()) {
            Log.w("NorneRa", message);
        }
    }

    public static void w(String message, Throwable throwable) {
        if (SdkConfig.isEnabled()) {
            // The formatted throwable is appended to the message text instead of passed to Log.w's
            // throwable overload.
            Log.w("NorneRa", message + ". " + NorneRaException.format(throwable));
        }
    }

    public static void e(String message) {
        if (SdkConfig.isEnabled()) {
            Log.e("NorneRa", message);
        }
    }
}
