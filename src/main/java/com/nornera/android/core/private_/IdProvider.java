/*
 * Contract for supplying a client id; AdsIdProvider returns the ads key it was built with.
 */
package com.nornera.android.core.private_;

/**
 * Supplies the ids a client is known by.
 */
public interface IdProvider {

    String getClientId();
}
