/*
 * Posts each loader to the given Handler, so loaders run one at a time, in post order, on that
 * handler's thread.
 */
package com.nornera.android.ads.core;

import android.os.Handler;

/**
 * Runs ad loaders on the SDK's request thread.
 */
public class AdLoaderExecutor {

    private final Handler handler;

    public AdLoaderExecutor(Handler handler) {
        this.handler = handler;
    }

    public void execute(AdRequestLoader<AdLoadResult> loader) {
        handler.post(loader);
    }

}
