package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.private_.PreferencesStorage;
import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.util.Validator;

/**
 * Allows configuring the InLoco Location SDK options.
 *
 * These options are stored on {@link android.content.SharedPreferences}. To create a new configuration instance,
 * use {@link #newInstance(Context)}. To get the current configuration, use {@link #getInstance(Context)}.
 */
@SuppressLint("CommitPrefEdits")
public final class InLocoOptions
{
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes. It is computed in int, which fits, then widened to
	 * long.
	 */
	private static final long GENERAL_CACHE_SIZE_DEFAULT = 10 * 1024 * 1024;
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, still within int range before widening.
	 */
	private static final long FILES_CACHE_SIZE_DEFAULT = 50 * 1024 * 1024;

	/**
	 * Every option, including the ads key below, lives in this one preferences entry.
	 */
	private static final String PREFS_NAME = InLocoOptions.class.getName();

	/**
	 * This key carries another class name; getLocationKey reads it only as a fallback.
	 */
	private static final String PREFS_ADS_KEY = "com.nornera.android.ads.NorneRaOptions#ADS_KEY";
	private static final String PREFS_LOCATION_KEY = InLocoOptions.class.getName() + "#LOCATION_KEY";
	private static final String PREFS_GENERAL_CACHE_SIZE = InLocoOptions.class.getName() + "#GENERAL_CACHE_SIZE";
	private static final String PREFS_FILES_CACHE_SIZE = InLocoOptions.class.getName() + "#FILES_CACHE_SIZE";

	private static final String PREFS_LOCATION_TRACKING_ENABLED = InLocoOptions.class.getName() + "#LOCATION_TRACKING_ENABLED";

	private static final String PREFS_LOGS_ENABLED = InLocoOptions.class.getName() + "#LOGS_ENABLED";
	private static final String PREFS_DEVELOPMENT_ENABLED = InLocoOptions.class.getName() + "#DEVELOPMENT";

	/**
	 * getInstance and newInstance share this field. newInstance replaces it, so an object obtained
	 * earlier becomes a separate instance over the same storage.
	 */
	private static InLocoOptions sInstance;

	private final Context mContext;

	//============================
	// Constructor and Singleton
	//============================

	/**
	 * Creates a new configuration instance, clearing the stored options first.
	 *
	 * @param context the context
	 * @return the new instance created
	 */
	public static synchronized InLocoOptions newInstance(Context context)
	{
		// clearStorage = true wipes every stored option, including the tracking flag and both
		// keys.
		sInstance = new InLocoOptions(context, true);
		return sInstance;
	}

	/**
	 * Returns the current configuration instance or creates a new one.
	 *
	 * @param context the context
	 * @return the current instance
	 */
	public static synchronized InLocoOptions getInstance(Context context)
	{
		// Created lazily without clearing storage, so previously stored options survive.
		if (sInstance == null) sInstance = new InLocoOptions(context, false);
		return sInstance;
	}

	/**
	 * Creates a new options object.
	 *
	 * @param context      The context this object will be created from.
	 * @param clearStorage Whether the stored options are cleared.
	 */
	private InLocoOptions(Context context, boolean clearStorage)
	{
		// Only the application context is kept, since the instance sits in a static field for the
		// life of the process.
		mContext = context.getApplicationContext();
		if (clearStorage) this.clear();
	}

	//============================
	// Options
	//============================

	/**
	 * Clears all the stored options.
	 */
	public void clear()
	{
		// After this, the getters return their defaults: tracking on, logs on, not development, 10
		// MB and 50 MB caches, and a null key.
		getPrefsEntry(mContext).clear();
	}

	//============================
	// Keys
	//============================

	/**
	 * Returns the location key set with {@link InLocoOptions#setLocationKey(String)}, or the stored ads key if no
	 * location key was set. Returns {@code null} if neither is set.
	 *
	 * @return the production key
	 */
	public String getLocationKey()
	{
		String key = getPrefsEntry(mContext).get(InLocoOptions.PREFS_LOCATION_KEY, null);

		// The location key wins; the ads key is used only when no location key is stored.
		return key != null ?
				key :
				getPrefsEntry(mContext).get(PREFS_ADS_KEY, null);
	}

	public void setLocationKey(String locationProductionKey)
	{
		getPrefsEntry(mContext)
				.put(PREFS_LOCATION_KEY, locationProductionKey)
				.commit();
	}

	//============================
	// Cache
	//============================

	/**
	 * Sets the maximum amount of storage space in bytes for the general cache. The default size is 10 MB.
	 *
	 * @param cacheSize the size you want to set to the cache
	 */
	public void setGeneralCacheSize(long cacheSize)
	{
		// No range check is made: zero or negative sizes are stored as given.
		getPrefsEntry(mContext)
				.put(PREFS_GENERAL_CACHE_SIZE, cacheSize)
				.commit();
	}

	/**
	 * Returns the maximum amount of storage space in bytes for the general cache. The default size is 10 MB.
	 *
	 * @return the size set or {@link InLocoOptions#GENERAL_CACHE_SIZE_DEFAULT} if no value has been set
	 */
	public long getGeneralCacheSize()
	{
		return getPrefsEntry(mContext).get(PREFS_GENERAL_CACHE_SIZE, GENERAL_CACHE_SIZE_DEFAULT);
	}

	/**
	 * Sets the maximum amount of storage space in bytes for the files cache. The default size is 50 MB.
	 *
	 * @param cacheSize the size you want to set to the cache
	 */
	public void setFilesCacheSize(long cacheSize)
	{
		getPrefsEntry(mContext)
				.put(PREFS_FILES_CACHE_SIZE, cacheSize)
				.commit();
	}

	/**
	 * Returns the maximum amount of storage space in bytes for the files cache. The default size is 50 MB.
	 *
	 * @return the size set or {@link InLocoOptions#FILES_CACHE_SIZE_DEFAULT} if no value has been set
	 */
	public long getFilesCacheSize()
	{
		return getPrefsEntry(mContext).get(PREFS_FILES_CACHE_SIZE, FILES_CACHE_SIZE_DEFAULT);
	}

	//============================
	// Others
	//============================

	/**
	 * Sets whether the logs are enabled. By default this property is {@code true}.
	 */
	public void setLogEnabled(boolean enabled)
	{
		getPrefsEntry(mContext)
				.put(PREFS_LOGS_ENABLED, enabled)
				.commit();
	}

	/**
	 * Returns {@code true} if the logs are enabled. By default this property is {@code true}.
	 */
	public boolean isLogEnabled()
	{
		return getPrefsEntry(mContext).get(PREFS_LOGS_ENABLED, true);
	}

	//============================
	// Location Settings
	//============================

	/**
	 * Stores whether location tracking is enabled. Tracking is enabled by default.
	 *
	 * @param enabled {@code true} in order to enable tracking, {@code false} otherwise
	 */
	public void setLocationTrackingEnabled(boolean enabled)
	{
		getPrefsEntry(mContext)
				.put(PREFS_LOCATION_TRACKING_ENABLED, enabled)
				.commit();
	}

	/**
	 * Indicates whether the location tracking is enabled or not. Returns {@code true} if no value was set with
	 * {@link #setLocationTrackingEnabled(boolean)}.
	 *
	 * @return {@code true} if enabled, {@code false} otherwise
	 */
	public boolean isLocationTrackingEnabled()
	{
		return getPrefsEntry(mContext).get(PREFS_LOCATION_TRACKING_ENABLED, true);
	}

	/**
	 * Returns whether this device was registered as a development device.
	 */
	public boolean isDevelopmentEnvironment()
	{
		return getPrefsEntry(mContext).get(PREFS_DEVELOPMENT_ENABLED, false);
	}

	/**
	 * Marks the current device as a development device if its identifier is among the given ones; passing no
	 * arguments unregisters it.
	 *
	 * @param developmentDevices the identifiers of the development devices
	 */
	public void setDevelopmentDevices(String... developmentDevices)
	{
		boolean isDevelopment = false;
		// With a null or empty device id, or a null array, no comparison runs and false is stored.
		String currentDevice = DeviceProfile.getDeviceId(mContext);
		if (!Validator.isNullOrEmpty(currentDevice) && developmentDevices != null)
		{
			for (String device : developmentDevices)
			{
				// Comparing from the current id means null entries in the array never throw; they
				// just don't match.
				if (currentDevice.equals(device))
				{
					isDevelopment = true;
					break;
				}
			}
		}
		// The result is always written, so each call replaces the previous registration. Calling
		// with no arguments stores false.
		getPrefsEntry(mContext).put(PREFS_DEVELOPMENT_ENABLED, isDevelopment).commit();
	}

	//============================
	// Storage
	//============================

	/**
	 * Returns the preferences entry where all the options are stored.
	 */
	private static PreferencesStorage.Entry getPrefsEntry(Context context)
	{
		return PreferencesStorage.getInstance(context).getEntry(InLocoOptions.PREFS_NAME);
	}

	/**
	 * Clears the stored options and drops the current instance.
	 *
	 * @param context the context used to access the stored options
	 */
	public static void reset(Context context)
	{
		// The next getInstance builds a new object over the emptied entry.
		getPrefsEntry(context).clear();
		sInstance = null;
	}
}
