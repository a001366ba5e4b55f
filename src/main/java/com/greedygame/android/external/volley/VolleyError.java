/*
 * Checked exception carrying only a message; TrackerRequest.deliverError receives it and logs its
 * text.
 */
package com.greedygame.android.external.volley;

/**
 * A failed request of the SDK's network queue (VolleyMan): no answer, an HTTP error status, or an
 * unreadable answer.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
