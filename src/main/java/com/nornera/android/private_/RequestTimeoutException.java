/*
 * Failure type for requests whose connect or read ran out of time, with the socket cause.
 */
package com.nornera.android.private_;

import com.nornera.android.core.private_.NorneRaException;

/**
 * The server did not answer in time.
 */
public class RequestTimeoutException extends NorneRaException {

    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
