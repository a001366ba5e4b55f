package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.location.geofencing.GeofenceSettings;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.private_.Features;
import com.nornera.android.location.private_.ManifestInspector;
import com.nornera.android.location.private_.ServiceLocator;

/**
 * Internal entry points of the SDK.
 */
public class InLocoPrivate
{
	private static String TAG = LogHelper.getTag(InLocoPrivate.class);

	/**
	 * Initializes Geofencing.
	 */
	public static void initGeofencing(@NonNull Context context)
	{
		// Only the application context is handed to the feature.
		Features.geofencing.initialize(context.getApplicationContext());
	}

	/**
	 * Initializes Configurable Models.
	 */
	public static void initConfigurableModels(@NonNull Context context)
	{
		Features.configurableModels.initialize(context.getApplicationContext());
	}

	/**
	 * Initializes Location tracking.
	 */
	public static void initLocation(@NonNull Context context)
	{
		Features.location.initialize(context.getApplicationContext());
	}

	/**
	 * Returns whether the app has a location receiver registered.
	 */
	public static boolean hasLocationReceiver(Context context)
	{
		return ManifestInspector.hasLocationReceiver(context);
	}

	/**
	 * Returns whether the app has the boot completed permission.
	 */
	public static boolean hasBootCompletedPermission(Context context)
	{
		return ManifestInspector.hasBootCompletedPermission(context);
	}

	/**
	 * Requests a refresh on the current localization, if location tracking is enabled.
	 *
	 * @param context The context
	 */
	public static void requestLocalizationRefresh(Context context)
	{
		// With tracking disabled this is a no-op, and the location feature is not even
		// initialized.
		if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
		{
			// This passes the context as given, not its application context, unlike initLocation.
			Features.location.initialize(context);
			ServiceLocator.localization().refresh();
		}
	}

	/**
	 * Gives access to geofencing features.
	 */
	public static class Geofencing
	{
		//=======================================
		// Public Methods
		//=======================================

		/**
		 * Verifies if the Geofencing feature is available. Always {@code false} while location tracking is disabled.
		 *
		 * @param context The context
		 * @return {@code true} if the feature is available, {@code false} otherwise
		 */
		public static boolean isAvailable(Context context)
		{
			// Geofence settings are never consulted while tracking is disabled.
			return InLocoOptions.getInstance(context).isLocationTrackingEnabled() &&
					GeofenceSettings.isAvailable(context);
		}

		/**
		 * Requests a refresh of the geofencing, if location tracking is enabled.
		 *
		 * @param context The context
		 */
		public static void requestRefresh(Context context)
		{
			// Each entry point here does nothing while tracking is disabled. Otherwise it
			// initializes geofencing before reaching it through the service locator.
			if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
			{
				Features.geofencing.initialize(context);
				ServiceLocator.geofencing().refresh();
			}
		}

		/**
		 * Registers a listener for geofencing events of the given category, if location tracking is enabled.
		 *
		 * @param context  The context
		 * @param listener class of the listener to register
		 * @param category the category of events the listener is registered for
		 */
		public static void registerListener(Context context, Class<? extends GeofencingEventsListener> listener, String category)
		{
			if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
			{
				Features.geofencing.initialize(context);
				ServiceLocator.geofencing().registerListener(listener, category);
			}
		}

		/**
		 * Unregisters the listener of the given category, if location tracking is enabled.
		 *
		 * @param context  The context
		 * @param category the category of the listener to remove
		 */
		public static void unregisterListener(Context context, String category)
		{
			// Because unregistering is also gated, the unregister call is skipped entirely while
			// tracking is off.
			if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
			{
				Features.geofencing.initialize(context);
				ServiceLocator.geofencing().unregisterListener(category);
			}
		}

		/**
		 * Returns whether the geofencing transition contains the enter transition.
		 */
		public static boolean containsEnterTransition(int geofencingTransition)
		{
			// The transition is checked as a set of flags. Here that means value 1, so 5 (1 | 4)
			// reports both enter and dwell.
			return GeofenceUtils.hasFlags(geofencingTransition, 1);
		}

		/**
		 * Returns whether the geofencing transition contains the dwell transition.
		 */
		public static boolean containsDwellTransition(int geofencingTransition)
		{
			// Checks for flag value 4.
			return GeofenceUtils.hasFlags(geofencingTransition, 4);
		}

		/**
		 * Returns whether the geofencing transition contains a polling transition.
		 */
		public static boolean containsPollingTransition(int geofencingTransition)
		{
			// Checks for flag value 8. For example, 12 (4 | 8) reports dwell and polling but not
			// enter.
			return GeofenceUtils.hasFlags(geofencingTransition, 8);
		}
	}
}
