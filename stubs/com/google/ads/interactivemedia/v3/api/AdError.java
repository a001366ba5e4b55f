// Stand-in for the Google IMA SDK's ad error: what went wrong, as its message.
package com.google.ads.interactivemedia.v3.api;

/**
 * Carries only a message, whereas IMA's AdError also has an error type and code.
 */
public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
