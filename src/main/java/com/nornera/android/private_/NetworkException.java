package com.nornera.android.private_;

import com.nornera.android.core.private_.ExceptionFormatter;

/**
 * The server could not be reached.
 */
public class NetworkException extends ExceptionFormatter {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
