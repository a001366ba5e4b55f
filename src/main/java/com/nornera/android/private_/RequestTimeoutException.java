package com.nornera.android.private_;

import com.nornera.android.core.private_.ExceptionFormatter;

/**
 * The server did not answer in time.
 */
public class RequestTimeoutException extends ExceptionFormatter {

    public RequestTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
