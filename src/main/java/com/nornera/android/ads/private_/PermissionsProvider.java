/*
 * Single access point from the ads code to the shared PermissionsManager, returning the same
 * instance on every call.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.permissions.PermissionsManager;

public final class PermissionsProvider {

    private PermissionsProvider() {
    }

    public static PermissionsManager getPermissionsManager() {
        return PermissionsManager.getInstance();
    }

}
