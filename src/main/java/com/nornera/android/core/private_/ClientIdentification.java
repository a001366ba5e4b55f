/*
 * Immutable and Serializable, so the app key can go into a start command's extras in one piece;
 * the fixed serialVersionUID keeps the serialized form stable for this class.
 */
package com.nornera.android.core.private_;

import java.io.Serializable;

/**
 * Who runs the location service: the app's key. It travels in the service's start command.
 */
public class ClientIdentification implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String appKey;

    public ClientIdentification(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
