/*
 * Callback that receives PermissionsManager's results keyed by permission name, with one entry for
 * every permission that was passed in.
 */
package com.nornera.android.core.permissions;

import java.util.HashMap;

/**
 * Told the result of a permissions request, by permission.
 */
public interface PermissionsListener {

    void onPermissionRequestCompleted(HashMap<String, PermissionResult> results);
}
