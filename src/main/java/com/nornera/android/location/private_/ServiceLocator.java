/*
 * Holds one static instance of each service and hands them out through getters; the instances are
 * built at class load, before any context exists. Context-bound work goes through preferences(),
 * which reads the holder that feature initialization fills, so geofencing registrations and action
 * history need an initialized feature first. Errors from every service path end in the logger here
 * as error-level log lines.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.location.LocationBroadcaster;
import com.nornera.android.location.geofencing.GeofencingEventsListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The location SDK's services. Those that need a context use the one the features were
 * initialized with.
 */
public final class ServiceLocator
{
    private static final Localization localization = new Localization();
    private static final PermissionsRequester permissionsRequester = new PermissionsRequester();
    private static final ErrorHandler errorHandler = new ErrorHandler();
    private static final Geofencing geofencing = new Geofencing();
    private static final ActionHistory actionHistory = new ActionHistory();
    private static final EventTracker eventTracker = new EventTracker();
    private static final ConfigRepository configRepository = new ConfigRepository();
    /**
     * Formats the error through NorneRaException.format and logs it under the given tag and
     * category.
     */
    private static final Logger logger = new Logger()
    {
        @Override
        public void logError(String tag, Throwable error, String category)
        {
            Log.e(tag, category + ": " + NorneRaException.format(error));
        }
    };

    private ServiceLocator()
    {
    }

    public static Localization localization()
    {
        return localization;
    }

    public static PermissionsRequester permissionsRequester()
    {
        return permissionsRequester;
    }

    public static ErrorHandler errorHandler()
    {
        return errorHandler;
    }

    public static Geofencing geofencing()
    {
        return geofencing;
    }

    public static ActionHistory actionHistory()
    {
        return actionHistory;
    }

    public static EventTracker getEventTracker()
    {
        return eventTracker;
    }

    public static Logger getLogger()
    {
        return logger;
    }

    public static ConfigRepository getConfigRepository()
    {
        return configRepository;
    }

    private static SharedPreferences preferences(String name)
    {
        // Private mode keeps the files readable only by this app; getSharedPreferences returns the
        // same instance per name within the process.
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static class Localization
    {
        /**
         * Asks the user for the fine location permission.
         */
        public void requestPermission(Activity activity, boolean askIfDenied)
        {
            // Passes a null listener, so this path reports no result; PermissionsRequester takes
            // one.
            PermissionsManager.getInstance().requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, askIfDenied, null);
        }

        /**
         * Sends the location service its refresh command.
         */
        public void refresh()
        {
            // Sends the same command as Geofencing.refresh.
            LocationBroadcaster.Commands.refresh(AppContextHolder.getContext());
        }
    }

    public static class PermissionsRequester
    {
        public void request(Activity activity, String[] permissions, boolean askIfDenied,
                            PermissionsListener listener)
        {
            PermissionsManager.getInstance().requestPermissions(activity, permissions, askIfDenied, listener);
        }
    }

    public static class ErrorHandler
    {
        /**
         * Logs the error against the feature it happened in.
         */
        public void handle(String tag, Throwable error, Features.Feature feature)
        {
            // The category is the feature's string form, a space, then "error".
            logger.logError(tag, error, feature + " " + LogCategories.ERROR);
        }
    }

    /**
     * The geofencing listeners, a listener class by category, kept across app starts.
     */
    public static class Geofencing
    {
        /**
         * Preference file name; its keys are categories and its values listener class names.
         */
        private static final String LISTENERS = "com.nornera.android.location.geofencing.listeners";

        public void refresh()
        {
            LocationBroadcaster.Commands.refresh(AppContextHolder.getContext());
        }

        public void registerListener(Class<? extends GeofencingEventsListener> listener, String category)
        {
            // One listener per category: registering a category again replaces the class. The
            // class name is stored, so renaming the class leaves a name GeofenceManager can no
            // longer load. commit writes synchronously.
            preferences(LISTENERS).edit().putString(category, listener.getName()).commit();
        }

        public void unregisterListener(String category)
        {
            // Removing a category that was never registered changes nothing.
            preferences(LISTENERS).edit().remove(category).commit();
        }

        /**
         * @return the listener class names by category
         */
        public Map<String, String> getListeners()
        {
            // A fresh map on each call, so callers may change it without touching the stored
            // registry.
            Map<String, String> listeners = new HashMap<>();
            for (Map.Entry<String, ?> entry : preferences(LISTENERS).getAll().entrySet())
            {
                // String.valueOf keeps the map typed even if a non-string value is stored in the
                // file.
                listeners.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            return listeners;
        }
    }

    /**
     * When each action was last received.
     */
    public static class ActionHistory
    {
        public void record(String action, long timeMillis)
        {
            // Keyed by action name; a later record for the same action overwrites the earlier
            // time.
            preferences("com.nornera.android.location.actions").edit().putLong(action, timeMillis).commit();
        }
    }
}
