/*
 * A NorneRaException subtype that always carries both a message and the underlying cause.
 */
package com.nornera.android.exception;

import com.nornera.android.core.private_.NorneRaException;

/**
 * A request that cannot be made as given (a malformed address).
 */
public class AdvertisementRequestException extends NorneRaException {

    public AdvertisementRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
