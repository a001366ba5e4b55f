package com.nornera.android.ads.exception;

import com.nornera.android.core.private_.ExceptionFormatter;

/**
 * An ad that the server sent but that can't be shown.
 */
public class AdvertisementException extends ExceptionFormatter {

    public AdvertisementException(String message) {
        super(message);
    }

}
