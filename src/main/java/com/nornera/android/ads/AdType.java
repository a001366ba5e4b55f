/*
 * Example: INTERSTITIAL.getValue() gives "interstitial"; Locale.US keeps the result the same under
 * any device locale.
 */
package com.nornera.android.ads;

import java.util.Locale;

/**
 * The kind of ad a request asks for; the server gets it in lower case.
 */
public enum AdType {

    NOTIFICATION, BANNER, INTERSTITIAL;

    public String getValue() {
        return name().toLowerCase(Locale.US);
    }

}
