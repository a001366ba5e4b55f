/*
 * Failure type for requests that never got an answer, carrying the underlying I/O cause.
 */
package com.nornera.android.private_;

import com.nornera.android.core.private_.NorneRaException;

/**
 * The server could not be reached.
 */
public class NetworkException extends NorneRaException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
