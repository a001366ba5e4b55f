/*
 * Wall-clock time in milliseconds since the epoch, taken from System.currentTimeMillis.
 */
package com.nornera.android.ads.private_;

/**
 * The current time of the ads services, in milliseconds.
 */
public class TimeProvider {

    public long getTime() {
        return System.currentTimeMillis();
    }

}
