/*
 * Wraps one private SharedPreferences file in entries that read values straight from the file and
 * buffer their writes. The put calls of an entry share one editor, made on the first put, until
 * commit writes them together and starts afresh. A value that was put but not yet committed is
 * therefore not seen by get. clear works apart from that buffer.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored options. All entries share one preferences file and one key space: an entry
 * reads any key, and its keys are the ones starting with the entry's name and "#", so one options
 * class can read a key that another one wrote (InLocoOptions reads the ads key this way).
 */
public final class PreferencesStorage {

    private static final String FILE = "com.nornera.android.core.preferences";

    private final SharedPreferences preferences;

    private PreferencesStorage(Context context) {
        // Going through the application context keeps the storage from holding on to the activity
        // or service that was passed in.
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static PreferencesStorage getInstance(Context context) {
        // A new object per call, but all of them open the same file name, so they read one
        // another's committed values.
        return new PreferencesStorage(context);
    }

    public Entry getEntry(String name) {
        return new Entry(name);
    }

    /**
     * Reads keys and collects changes until {@link #commit()}.
     */
    public final class Entry {

        private final String prefix;
        private SharedPreferences.Editor editor;

        private Entry(String name) {
            // Only clear matches this prefix; get and put use keys exactly as they are passed.
            prefix = name + "#";
        }

        public String get(String key, String defaultValue) {
            return preferences.getString(key, defaultValue);
        }

        public long get(String key, long defaultValue) {
            return preferences.getLong(key, defaultValue);
        }

        public boolean get(String key, boolean defaultValue) {
            return preferences.getBoolean(key, defaultValue);
        }

        public Entry put(String key, String value) {
            edit().putString(key, value);
            return this;
        }

        public Entry put(String key, long value) {
            edit().putLong(key, value);
            return this;
        }

        public Entry put(String key, boolean value) {
            edit().putBoolean(key, value);
            return this;
        }

        public boolean commit() {
            // Nothing pending counts as success. The editor is dropped whether or not the write
            // worked, so the changes of a failed commit are not retried.
            boolean done = editor == null || editor.commit();
            editor = null;
            return done;
        }

        /**
         * Removes this entry's keys at once.
         */
        public void clear() {
            // A separate editor, so puts waiting for commit stay pending and are not cleared by
            // this.
            SharedPreferences.Editor clearing = preferences.edit();
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(prefix)) {
                    clearing.remove(key);
                }
            }
            clearing.commit();
        }

        private SharedPreferences.Editor edit() {
            if (editor == null) {
                editor = preferences.edit();
            }
            return editor;
        }
    }
}
