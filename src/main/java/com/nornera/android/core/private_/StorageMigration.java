/*
 * Compares the version recorded in a config with the running version code and records the newer
 * one. A stored 0 means nothing was recorded yet, so a fresh install writes its version without
 * logging.
 */
package com.nornera.android.core.private_;

import android.content.Context;

import com.nornera.android.core.log.DevLogger;

/**
 * Keeps the version of the SDK that wrote the stored data, so data of an older version is known
 * as such on the first start of a newer one.
 */
public final class StorageMigration {

    private static final String CONFIG = "com.nornera.android.core.Storage";
    private static final String KEY_VERSION = "version";

    private StorageMigration() {
    }

    public static void migrate(Context context, int versionCode) {
        ConfigManager.Config config = ConfigManager.getInstance(context).getConfig(CONFIG);
        int storedVersion = config.getInt(KEY_VERSION, 0);
        // Only upward. Stored 5 with code 4 leaves 5 in place; stored 3 with code 5 logs and
        // writes 5.
        if (storedVersion < versionCode) {
            if (storedVersion != 0) {
                DevLogger.i("Stored data of version " + storedVersion + " migrated to " + versionCode);
            }
            config.putInt(KEY_VERSION, versionCode).commit();
        }
    }

}
