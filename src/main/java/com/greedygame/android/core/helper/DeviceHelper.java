/*
 * Keeps one process-wide advertising id, read from the SDK preferences on initialize or, when none
 * is stored, generated as a random UUID and saved so later launches reuse it.
 */
package com.greedygame.android.core.helper;

import android.content.Context;

import java.util.UUID;

/**
 * Device facts sent with the SDK's requests: the advertising id, kept in the SDK's preferences
 * (made once per install).
 */
public class DeviceHelper {

    private static final String ADVID = "advid";
    private static final DeviceHelper INSTANCE = new DeviceHelper();
    private String mAdvId;

    private DeviceHelper() {
    }

    public static DeviceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two concurrent calls cannot each generate and store a different id.
     */
    public synchronized void initialize(Context context) {
        SharedPrefHelper prefs = SharedPrefHelper.with(context);
        mAdvId = prefs.getPrefs(ADVID, null);
        if (mAdvId == null) {
            mAdvId = UUID.randomUUID().toString();
            prefs.add(ADVID, mAdvId);
        }
    }

    /**
     * Null until initialize has run.
     */
    public String getAdvId() {
        return mAdvId;
    }
}
