package com.nornera.android.location;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.location.private_.Features;
import com.nornera.android.location.private_.ServiceLocator;
import com.nornera.android.location.private_.ServiceStartArguments;

/**
 * Offers access to the InLoco Location SDK main features.
 * <p/>
 * These features must be initialized using {@link #init(Context, InLocoOptions)}.
 */
public final class InLoco
{
	//===================================================
	// Constructor
	//===================================================

	private InLoco()
	{
	}

	//===================================================
	// Public Methods
	//===================================================

	/**
	 * Initializes the InLoco Location SDK with the application context.
	 *
	 * @param context The {@link Context} whose application context is used for the initialization.
	 * @param options The object containing initialization options.
	 */
	public static void init(@NonNull Context context, InLocoOptions options)
	{
		// Only the application context is passed on, so the SDK never keeps a reference to a
		// short-lived Activity or Service.
		Features.core.initialize(context.getApplicationContext(), options);
	}

	/**
	 * Enables or disables location tracking. Enabling starts the location service, disabling shuts it down.
	 * <p/>
	 * While disabled, calls to {@link InLoco#requestLocationPermission(Activity, boolean)},
	 * {@link InLoco#requestCoarseLocationPermission(Activity, boolean)} and {@link InLoco#requestPermissions(Activity,
	 * String[], boolean, PermissionsListener)} only log a message.
	 *
	 * @param enabled {@code true} in order to enable tracking, {@code false} otherwise
	 */
	public static void setLocationTrackingEnabled(Context context, boolean enabled)
	{
		// The flag is stored before the service command is sent, so the permission entry points
		// below read the new value from then on.
		InLocoOptions
				.getInstance(context)
				.setLocationTrackingEnabled(enabled);

		if (enabled)
		{
			// Start arguments are built fresh on every call, and each call sends a new start
			// command.
			LocationBroadcaster.Commands.start(context, ServiceStartArguments.create(context));
		}
		else
		{
			// Disabling sends the disable command; the stored flag already makes the permission
			// requests below only log.
			LocationBroadcaster.Commands.disable(context);
		}
	}

	/**
	 * Indicates whether the location tracking is enabled or not. Tracking is enabled by default.
	 *
	 * @return {@code true} if enabled, {@code false} otherwise
	 */
	public static boolean isLocationTrackingEnabled(Context context)
	{
		return InLocoOptions.getInstance(context).isLocationTrackingEnabled();
	}

	/**
	 * Requests the location permission from the user, if location tracking is enabled.
	 *
	 * @param context     The hosting activity for the permission request
	 * @param askIfDenied whether to ask again if the permission was denied before
	 */
	public static void requestLocationPermission(Activity context, boolean askIfDenied)
	{
		// The stored flag gates the request. When tracking is off, the permissions feature is not
		// initialized and no request is made.
		if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
		{
			// The permissions feature is initialized with the Activity itself, before the request
			// is made against it.
			Features.permissions.initialize(context);
			ServiceLocator.localization().requestPermission(context, askIfDenied);
		}
		else
		{
			DevLogger.i("You have to activate Background Location Tracking in order to request location updates");
		}
	}

	/**
	 * Behaves like {@link InLoco#requestLocationPermission(Activity, boolean)}.
	 *
	 * @param context     The hosting activity for the permission request
	 * @param askIfDenied whether to ask again if the permission was denied before
	 */
	public static void requestCoarseLocationPermission(Activity context, boolean askIfDenied)
	{
		// This method has the same gate and the same localization request as
		// requestLocationPermission.
		if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
		{
			Features.permissions.initialize(context);
			ServiceLocator.localization().requestPermission(context, askIfDenied);
		}
		else
		{
			DevLogger.i("You have to activate Background Location Tracking in order to request location updates");
		}
	}

	/**
	 * Requests the given permissions from the user, if location tracking is enabled. The result is delivered to
	 * the given {@link PermissionsListener}.
	 *
	 * @param context     The hosting activity for the permission request
	 * @param permissions list of requested permissions
	 * @param askIfDenied whether to ask again if the permissions were denied before
	 * @param listener    the listener that will notify about the result of the requested permissions
	 */
	public static void requestPermissions(Activity context, String[] permissions, boolean askIfDenied,
										  PermissionsListener listener)
	{
		// With tracking off, this method never calls the listener, so callers get no result at
		// all.
		if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
		{
			Features.permissions.initialize(context);
			ServiceLocator.permissionsRequester().request(context, permissions, askIfDenied, listener);
		}
		else
		{
			DevLogger.i("You have to activate Background Location Tracking in order to request location updates");
		}
	}
}
