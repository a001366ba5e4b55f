package com.nornera.android.exception;

import com.nornera.android.core.private_.ExceptionFormatter;

/**
 * A request that cannot be made as given (a malformed address).
 */
public class AdvertisementRequestException extends ExceptionFormatter {

    public AdvertisementRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
