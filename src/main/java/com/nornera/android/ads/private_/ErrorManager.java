/*
 * Adds uploading to ErrorLogger: the errors gathered by logError are sent to the ads server as one
 * event each.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads SDK's error logger, which also uploads the logged errors to the ads server.
 */
public class ErrorManager extends ErrorLogger {

    /**
     * Sends each error logged so far as an "error" event.
     */
    public void uploadErrors() {
        List<String> pending;
        // The list is copied and emptied inside one block on its own lock, so an error logged
        // meanwhile lands in this batch or the next, never in both. The sending happens outside
        // the lock.
        synchronized (errors) {
            pending = new ArrayList<>(errors);
            errors.clear();
        }
        for (String error : pending) {
            ServiceLocator.getDataLoader().reportEvent("error", error, null, null, null);
        }
    }

}
