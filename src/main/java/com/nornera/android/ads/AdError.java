/*
 * Error codes passed to listener onAdError calls and loader onError; toString joins the name and
 * its text, e.g. "NO_FILL: no ad is available for this ad unit", which the loaders log.
 */
package com.nornera.android.ads;

/**
 * Why an ad could not be loaded or shown.
 */
public enum AdError {

    INVALID_REQUEST("the request can't be made: check the ads key and the ad unit id"),
    INVALID_SDK_VERSION("this Android version is not supported"),
    NO_FILL("no ad is available for this ad unit"),
    NETWORK_ERROR("the ad server could not be reached"),
    INVALID_RESPONSE("the ad server sent an ad that can't be shown");

    private final String description;

    AdError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return name() + ": " + description;
    }

}
