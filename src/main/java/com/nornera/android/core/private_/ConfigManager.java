/*
 * Thin wrapper over SharedPreferences: getInstance and getConfig build a new lightweight object on
 * every call, and a Config reads values straight from its file. Writes go through the Editor that
 * a put returns, so several changes can be chained and saved together with one commit or apply.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named configurations, each kept in a private preferences file of that name.
 */
public final class ConfigManager {

    private final Context context;

    private ConfigManager(Context context) {
        // Only the application context is kept, so a ConfigManager never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static ConfigManager getInstance(Context context) {
        // No caching: each call returns a new wrapper, which costs little because the platform
        // hands out one SharedPreferences per name within a process.
        return new ConfigManager(context);
    }

    public Config getConfig(String name) {
        // MODE_PRIVATE limits the file to this app's uid.
        return new Config(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * Each put returns the editor holding that change; it is stored on commit.
     */
    public static final class Config {

        private final SharedPreferences preferences;

        private Config(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public SharedPreferences.Editor putLong(String key, long value) {
            // Each put starts a new Editor, so chaining must continue on the returned editor.
            // Calling putLong and then putString on the Config gives two separate editors, and
            // only the one that is committed gets saved.
            return preferences.edit().putLong(key, value);
        }

        public SharedPreferences.Editor putString(String key, String value) {
            return preferences.edit().putString(key, value);
        }

        public SharedPreferences.Editor putInt(String key, int value) {
            return preferences.edit().putInt(key, value);
        }

        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            return preferences.edit().putBoolean(key, value);
        }

        public String getString(String key, String defaultValue) {
            // Reads return the default when the key is missing; a key stored under another type
            // makes SharedPreferences throw ClassCastException.
            return preferences.getString(key, defaultValue);
        }

        public int getInt(String key, int defaultValue) {
            return preferences.getInt(key, defaultValue);
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }
    }

}
