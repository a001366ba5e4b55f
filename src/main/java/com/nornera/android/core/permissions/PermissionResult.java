/*
 * Immutable result for one permission, built by PermissionsManager.report; asked is true only when
 * the permission was part of the system request.
 */
package com.nornera.android.core.permissions;

/**
 * A permission's state after a request: granted or not, and whether the user was asked.
 */
public class PermissionResult {

    private final boolean authorized;
    private final boolean asked;

    public PermissionResult(boolean authorized, boolean asked) {
        this.authorized = authorized;
        this.asked = asked;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    @Override public String toString() {
        // For example, granted and asked gives "granted (asked)", while denied and not asked gives
        // "denied".
        return (authorized ? "granted" : "denied") + (asked ? " (asked)" : "");
    }
}
