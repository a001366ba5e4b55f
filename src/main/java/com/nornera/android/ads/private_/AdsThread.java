/*
 * Starts a dedicated HandlerThread and exposes a Handler on its looper, so work posted to it runs
 * in order on that single thread.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread the SDK's server requests run on, one after another.
 */
public class AdsThread {

    private final Handler handler;

    public AdsThread(Context context) {
        HandlerThread thread = new HandlerThread("NorneRa Ads");
        // The thread must be started before getLooper, which waits until the looper exists.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

}
