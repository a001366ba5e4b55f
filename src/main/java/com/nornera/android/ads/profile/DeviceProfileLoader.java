/*
 * Loads a DeviceInfoProfile through ProfileLoader, using the ads time provider and device info.
 * The private constructor leaves the static load as the only entry point, and each call uses a new
 * loader.
 */
package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.core.profile.ProfileLoader;

public class DeviceProfileLoader extends ProfileLoader<DeviceInfoProfile>
{
    private DeviceProfileLoader()
    {
        super(DeviceInfoProfile.class, AdsServices.getTimeProvider(), AdsServices.getDeviceInfo());
    }

    public static DeviceInfoProfile load(Context context)
    {
        return new DeviceProfileLoader().loadProfile(context);
    }
}
