/*
 * A checked exception outside the NorneRaException tree; UserProfile wraps its JSON and date
 * failures in it.
 */
package com.nornera.android.core.private_;

/**
 * A model that could not be written to or read from JSON.
 */
public class SerializationException extends Exception {

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }

}
