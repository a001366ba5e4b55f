package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.private_.PreferencesStorage;
import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.util.Validator;

/**
 * The main class to configure advanced options of the SDK.
 * <p>
 * <b>WARNING: Instances of this class should be obtained from the static method
 * {@link #getInstance(Context)}.</b>
 */
@SuppressLint("CommitPrefEdits")
public final class NorneRaOptions
{
    
    /**
     * Every key is built from this name. Changing it leaves all previously stored options
     * unreachable.
     */
    private static final String PREFS_NAME = NorneRaOptions.class.getName();
    private static final String PREFS_ADS_KEY = PREFS_NAME + "#ADS_KEY";
    private static final String PREFS_CACHE_SIZE = PREFS_NAME + "#CACHE_SIZE";
    private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";
    private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";
    private static final String PREFS_MAPS_KEY = PREFS_NAME + "#MAPS_KEY";
    private static final String PREFS_MAPS_SECRET = PREFS_NAME + "#MAPS_SECRET";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. This is returned until setCacheSize stores another
     * value.
     */
    private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024; // 10MB
    private static NorneRaOptions sInstance;
    private final Context mContext;

    private NorneRaOptions(Context context, boolean clear)
    {
        // Only the application context is kept, so the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
        if (clear)
        {
            clear();
        }
    }

    /**
     * Obtain the object for the NorneRaOptions instance.
     *
     * @return a singleton object.
     */
    public synchronized static NorneRaOptions getInstance(Context context)
    {
        // The instance is created lazily and, unlike newInstance, does not clear stored options.
        if (sInstance == null)
        {
            sInstance = new NorneRaOptions(context, false);
        }
        return sInstance;
    }
    
    private static PreferencesStorage.Entry getPrefsEntry(Context context)
    {
        return PreferencesStorage.getInstance(context).getEntry(PREFS_NAME);
    }
    
    /**
     * Creates a new object with default options.
     *  
     * @param context
     *            the current context.
     *            
     * @return a singleton object.
     */
    public synchronized static NorneRaOptions newInstance(Context context)
    {
        // This replaces the singleton and clears the stored options. Getters re-read the stored
        // entry on every call, so instances obtained earlier also see the cleared values.
        sInstance = new NorneRaOptions(context, true);
        return sInstance;
    }
    
    /**
     * Reset the NorneRaOptions to default options.
     * 
     * @param context
     *            the current context.
     */
    public static void reset(Context context)
    {
        // This clears the stored options and drops the singleton. The next getInstance call builds
        // a new instance over the now-empty store.
        getPrefsEntry(context).clear();
        sInstance = null;
    }

    /**
     * Clear all the options.
     */
    public void clear()
    {
        getPrefsEntry(mContext).clear();
    }
    
    /**
     * Get the ads key.
     *
     * @return the key.
     */
    public String getAdsKey()
    {
        // Returns null until setAdsKey has stored a value.
        return getPrefsEntry(mContext).get(PREFS_ADS_KEY, (String) null);
    }

    /**
     * Get the cache size.
     * 
     * @return the cache size
     */
    public long getCacheSize()
    {
        return getPrefsEntry(mContext).get(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    /**
     * Get the maps key.
     * 
     * @return the key.
     */
    public String getMapsKey()
    {
        return getPrefsEntry(mContext).get(PREFS_MAPS_KEY, (String) null);
    }

    /**
     * Get the maps secret.
     * 
     * @return the secret.
     */
    public String getMapsSecret()
    {
        return getPrefsEntry(mContext).get(PREFS_MAPS_SECRET, (String) null);
    }

    /**
     * Get if the environment is on development mode.
     *
     * @return true if in development, or false otherwise.
     */
    public boolean isDevelopmentEnvironment()
    {
        return getPrefsEntry(mContext).get(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * Get if the log is enabled.
     * 
     * @return true if enabled, or false otherwise.
     */
    public boolean isLogEnabled()
    {
        // Logging defaults to on when no value has been set.
        return getPrefsEntry(mContext).get(PREFS_LOGS_ENABLED, true);
    }
    
    /**
     * Set the ads key.
     *
     * @param key
     *            the key.
     */
    public void setAdsKey(String key)
    {
        getPrefsEntry(mContext).put(PREFS_ADS_KEY, key).commit();
    }

    /**
     * Set the cache size.
     * 
     * @param size
     *            the size
     */
    public void setCacheSize(long size)
    {
        getPrefsEntry(mContext).put(PREFS_CACHE_SIZE, size).commit();
    }

    /**
     * Set the development environment.
     * 
     * @param deviceIds
     *            the device Ids that should use the development environment.
     */
    public void setDevelopmentDevices(String... deviceIds)
    {
        boolean developmentEnabled = false;
        String deviceId = DeviceProfile.getDeviceId(mContext);
        // This stays false if the device id is empty, if deviceIds is null, or if no entry equals
        // the device id exactly. For example, ids {"a", "b"} on device "b" turn it on.
        if (!Validator.isNullOrEmpty(deviceId) && deviceIds != null)
        {
            for (String id : deviceIds)
            {
                if (deviceId.equals(id))
                {
                    developmentEnabled = true;
                    break;
                }
            }
        }
        // The flag is always written. A call with no match therefore turns off a mode set earlier
        // by setDevelopmentEnvironment(true).
        getPrefsEntry(mContext).put(PREFS_DEVELOPMENT_ENABLED, developmentEnabled).commit();
    }

    /**
     * Set the development environment.
     * 
     * @param development
     *            true to enable development environment or false otherwise.
     *            
     * @deprecated 
     *            Replaced by the method {@link #setDevelopmentDevices(String...)}.
     */
    @Deprecated
    public void setDevelopmentEnvironment(boolean development)
    {
        getPrefsEntry(mContext).put(PREFS_DEVELOPMENT_ENABLED, development).commit();
    }

    /**
     * Set if the log is enabled. If not set, the value will default to
     * <b>true</b>.
     * 
     * @param enabled
     *            the enabled value.
     */
    public void setLogEnabled(boolean enabled)
    {
        getPrefsEntry(mContext).put(PREFS_LOGS_ENABLED, enabled).commit();
    }

    /**
     * Set the maps key.
     * 
     * @param key
     *            the key.
     * @param secret
     *            the secret.
     */
    public void setMapsKey(String key, String secret)
    {
        // The key and secret are written in a single commit, so they are stored together.
        getPrefsEntry(mContext).put(PREFS_MAPS_KEY, key).put(PREFS_MAPS_SECRET, secret).commit();
    }

}
