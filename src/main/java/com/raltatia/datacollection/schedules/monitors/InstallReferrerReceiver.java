package com.raltatia.datacollection.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.measurements.invariable.AccountingFields;

public class InstallReferrerReceiver extends SdkBroadcastReceiver {
    @Override
    protected final void handleIntent(final Intent intent) {
        // Stores the "referrer" extra. Any exception, including one from a null intent, is
        // swallowed here.
        try {
            final String stringExtra = intent.getStringExtra("referrer");
            final AccountingFields accountingFields = new AccountingFields();
            AccountingFields.setInstallReferrer(stringExtra);
        } catch (Exception ex) {
        }
    }
}
