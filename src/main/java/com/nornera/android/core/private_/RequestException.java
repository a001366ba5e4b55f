/*
 * A NorneRaException subtype, so it can reach ResultCallback.onError; it carries a message, with
 * or without the underlying cause.
 */
package com.nornera.android.core.private_;

/**
 * A request that could not be carried out or that the server answered with an error status.
 */
public class RequestException extends NorneRaException {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }

}
