/*
 * Wraps the SDK's private string preferences file. Each with call makes a fresh wrapper, and
 * writes go through apply, so they return at once and reach disk in the background.
 */
package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences (file "greedygame").
 */
public class SharedPrefHelper {

    private static final String PREFS_NAME = "greedygame";
    private final SharedPreferences mPrefs;

    private SharedPrefHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefHelper with(Context context) {
        return new SharedPrefHelper(context);
    }

    public String getPrefs(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public void add(String key, String value) {
        // A read made right after add already sees the new value in memory.
        mPrefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
