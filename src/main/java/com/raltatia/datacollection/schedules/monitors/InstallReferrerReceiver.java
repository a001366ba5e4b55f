/*
 * Stores the "referrer" extra of a received broadcast as the install referrer. Any exception
 * thrown while doing so is caught and ignored.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.measurements.invariable.AccountingFields;

public class InstallReferrerReceiver extends SdkBroadcastReceiver {
    @Override
    protected final void handleIntent(final Intent intent) {
        try {
            AccountingFields.setInstallReferrer(intent.getStringExtra("referrer"));
        } catch (Exception ex) {
        }
    }
}
