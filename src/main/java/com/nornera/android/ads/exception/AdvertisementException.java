/*
 * Checked SDK exception that parsers may throw; HttpDataLoader hands exceptions of this family to
 * callbacks unchanged.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.private_.NorneRaException;

/**
 * An ad that the server sent but that can't be shown.
 */
public class AdvertisementException extends NorneRaException {

    public AdvertisementException(String message) {
        super(message);
    }

}
