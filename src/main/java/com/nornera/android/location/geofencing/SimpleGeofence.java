/*
 * Serializable geofence record carried in the service's action extras.
 */
package com.nornera.android.location.geofencing;

import java.io.Serializable;

/**
 * A geofence as the listeners see it: its type (1 is a notification ad's) and its category.
 */
public class SimpleGeofence implements Serializable {

    /**
     * A fixed id, so serialized extras do not depend on one computed from the class.
     */
    private static final long serialVersionUID = 1L;

    public int type;
    public String category;

    public SimpleGeofence(int type, String category) {
        this.type = type;
        this.category = category;
    }
}
