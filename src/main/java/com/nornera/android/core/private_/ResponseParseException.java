/*
 * A NorneRaException subtype that carries only a message, with no cause.
 */
package com.nornera.android.core.private_;

/**
 * A server response that could not be read.
 */
public class ResponseParseException extends NorneRaException {

    public ResponseParseException(String message) {
        super(message);
    }

}
