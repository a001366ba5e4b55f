/*
 * Failure type for HTTP error statuses; ResourceLoader creates it with a null cause.
 */
package com.nornera.android.private_;

import com.nornera.android.core.private_.NorneRaException;

/**
 * The server answered with an error status.
 */
public class ServerException extends NorneRaException {

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
