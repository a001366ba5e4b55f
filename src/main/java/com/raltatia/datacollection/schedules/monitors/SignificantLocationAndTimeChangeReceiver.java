/*
 * Decides whether a new location or time differs enough from the last saved one, and keeps the
 * reference values in shared preferences. isSignificantMove and isTimeChangeSignificant only read
 * the saved values, while saveLocation and saveTime overwrite them, so a caller checks first and
 * saves after a significant change. The singleton's start and stop only flip the active flag and
 * register nothing.
 */
package com.raltatia.datacollection.schedules.monitors;

import android.content.SharedPreferences;
import android.location.Location;
import android.support.annotation.NonNull;

import com.raltatia.datacollection.schedules.EventMonitor;
import com.raltatia.datacollection.utils.PreferenceManager;

public class SignificantLocationAndTimeChangeReceiver implements EventMonitor {
    private static SignificantLocationAndTimeChangeReceiver instance;
    public boolean active = false;

    private SignificantLocationAndTimeChangeReceiver() {
    }

    public static SignificantLocationAndTimeChangeReceiver getInstance() {
        if (instance == null) {
            instance = new SignificantLocationAndTimeChangeReceiver();
        }
        return instance;
    }

    /**
     * Compares against the saved point: a move of exactly 30 m or less is not significant, while
     * 30.5 m is.
     */
    public static boolean isSignificantMove(@NonNull LatLng point) {
        double lastLocationLat = PreferenceManager.getDouble("pref_significant_change_last_lat");
        double lastLocationLng = PreferenceManager.getDouble("pref_significant_change_last_lng");
        LatLng lastSavedLocation = new LatLng(lastLocationLat, lastLocationLng);

        // Location.distanceBetween writes the distance in meters into results[0]; one element is
        // enough because no bearings are wanted.
        float[] results = new float[1];
        Location.distanceBetween(point.latitude, point.longitude, lastSavedLocation.latitude, lastSavedLocation.longitude, results);
        float distanceInMeters = results[0];

        return distanceInMeters > 30;
    }

    // Significant once at least 25 minutes have passed since the saved time
    public static boolean isTimeChangeSignificant(long newTimeInMillis) {
        // A time earlier than the saved one never counts, so a clock set back gives false, and
        // with nothing saved the reference is 0. Example: saved 1,000,000 and new 2,500,000 differ
        // by exactly 1,500,000 ms, which counts.
        return newTimeInMillis >= getLastSavedTime() &&
                newTimeInMillis - getLastSavedTime() >= 1500000L;
    }


    public static void saveLocation(LatLng location) {
        SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences().edit();
        // The coordinates are stored as raw double bits in long entries, under the same keys that
        // isSignificantMove reads back through PreferenceManager.getDouble.
        editor.putLong("pref_significant_change_last_lat", Double.doubleToLongBits(location.latitude));
        editor.putLong("pref_significant_change_last_lng", Double.doubleToLongBits(location.longitude));
        editor.apply();
    }

    public static void saveTime(long newTimeInMillis) {
        PreferenceManager.getSharedPreferences().edit().putLong("pref_significant_change_last_time", newTimeInMillis).apply();
    }

    private static long getLastSavedTime() {
        return PreferenceManager.getSharedPreferences().getLong("pref_significant_change_last_time", 0);
    }

    @Override
    public final void start() {
        active = true;
    }

    @Override
    public final void stop() {
        active = false;
    }

    public static class LatLng {
        public double latitude;
        public double longitude;

        /**
         * A null location leaves both coordinates at 0.0.
         */
        public LatLng(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
