/*
 * Its message is String.valueOf(cause), so a null cause gives the text null.
 */
package com.nornera.android.core.private_;

/**
 * A failure that is not one of the expected request errors (no connection, error status), so it
 * is worth reporting.
 */
public class UnexpectedException extends NorneRaException {

    public UnexpectedException(Throwable cause) {
        super(String.valueOf(cause), cause);
    }

}
