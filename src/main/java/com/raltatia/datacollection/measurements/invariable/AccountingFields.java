/*
 * Stores the install referrer under a single preference key through PreferenceManager, so
 * RaltaTiaNdcSdk.context must be set first.
 */
package com.raltatia.datacollection.measurements.invariable;

import com.raltatia.datacollection.utils.PreferenceManager;

/**
 * Fields that stay the same for an install, kept in the SDK's preferences for its reports.
 */
public class AccountingFields {
    /** The preference that holds the install referrer. */
    public static final String INSTALL_REFERRER = "install_referrer";

    /**
     * apply writes asynchronously. A null referrer removes the key, since
     * SharedPreferences.Editor.putString treats null as remove.
     */
    public static void setInstallReferrer(String referrer) {
        PreferenceManager.getSharedPreferences().edit().putString(INSTALL_REFERRER, referrer).apply();
    }
}
