/*
 * The SDK's checked exception, with a message and an optional cause, plus a formatter that
 * flattens any throwable chain into one line for logs.
 */
package com.nornera.android.core.private_;

/**
 * The SDK's checked exception; {@link #format(Throwable)} writes any throwable on one line.
 */
public class NorneRaException extends Exception {

    public NorneRaException(String message) {
        super(message);
    }

    public NorneRaException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * "Type: message", followed by "; caused by Type: message" for each cause.
     */
    public static String format(Throwable throwable) {
        StringBuilder text = new StringBuilder();
        // The loop stops at a null cause or at a throwable that is its own cause. For example, an
        // IllegalStateException "x" caused by an IOException "y" gives "IllegalStateException: x;
        // caused by IOException: y", and a null message prints as "null".
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t != throwable) {
                text.append("; caused by ");
            }
            text.append(t.getClass().getSimpleName()).append(": ").append(t.getMessage());
        }
        return text.toString();
    }
}
