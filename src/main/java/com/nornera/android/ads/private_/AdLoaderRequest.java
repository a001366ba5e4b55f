/*
 * Immutable holder that pairs an ad type with its request and a server timeout. All three values
 * are set once in the constructor and only read back through the getters.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;

/**
 * One ad request as the loader sends it: the kind of ad, the request, and how many seconds the
 * server has to answer.
 */
public class AdLoaderRequest {

    private final AdType type;
    private final AdRequest request;
    /**
     * Stored as given, with no range check; the unit is seconds, not milliseconds.
     */
    private final int timeoutSeconds;

    public AdLoaderRequest(AdType type, AdRequest request, int timeoutSeconds) {
        this.type = type;
        this.request = request;
        this.timeoutSeconds = timeoutSeconds;
    }

    public AdType getType() {
        return type;
    }

    public AdRequest getRequest() {
        return request;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

}
