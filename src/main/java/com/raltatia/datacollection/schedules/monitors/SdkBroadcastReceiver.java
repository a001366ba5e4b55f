package com.raltatia.datacollection.schedules.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltatia.datacollection.RaltaTiaNdcSdk;

public abstract class SdkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The application context is stored before dispatch, so handleIntent code can use
        // RaltaTiaNdcSdk.context.
        RaltaTiaNdcSdk.context = context.getApplicationContext();
        this.handleIntent(intent);
    }

    protected abstract void handleIntent(final Intent intent);
}
