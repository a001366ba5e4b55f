/*
 * Logs caught SDK errors as warnings and queues a one-line form of each in a synchronized list
 * that subclasses drain, as ErrorManager does when uploading.
 */
package com.nornera.android.core.log;

import com.nornera.android.core.Module;
import com.nornera.android.core.private_.NorneRaException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs the errors the SDK catches, and keeps each one until it is uploaded.
 */
public class ErrorLogger {

    /**
     * "tag (module): error" lines, oldest first.
     */
    protected final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

    public void logError(String tag, Throwable throwable, Module<?> module) {
        DevLogger.w(tag + " (" + module + ")", throwable);
        // The module appears through its toString; for example, tag "Ads" with an IOException
        // "timeout" queues "Ads (<module>): IOException: timeout". The list keeps growing until a
        // subclass clears it.
        errors.add(tag + " (" + module + "): " + NorneRaException.format(throwable));
    }

}
