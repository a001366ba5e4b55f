/*
 * Writes the device fields inherited from BaseDeviceProfile into JSON, in one of two layouts.
 * fillJson builds a flat object with short keys such as tz, ts and con, adds hour and googleAid,
 * and wraps any JSONException in SerializationException. fillDeviceJson builds nested
 * user_identifiers, sdk and device objects and lets JSONException propagate. It also reads the
 * screen size from the DeviceInfoProvider using the given Context.
 */
package com.nornera.android.ads.profile;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.core.private_.ScreenSize;
import com.nornera.android.core.private_.SerializationException;
import com.nornera.android.core.profile.BaseDeviceProfile;
import com.nornera.android.core.util.DeviceInfoProvider;
import com.nornera.android.core.util.Validator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoProfile extends BaseDeviceProfile
{
    /**
     * Taken from AdsServices at construction; only fillDeviceJson uses it.
     */
    private DeviceInfoProvider deviceInfo;

    public DeviceInfoProfile()
    {
        deviceInfo = AdsServices.getDeviceInfo();
    }

    public void fillJson(@NonNull JSONObject json) throws SerializationException
    {
        try
        {
            // The add methods write disjoint keys, so their order does not change the result. The
            // first JSONException stops the remaining calls.
            addTimezone(json);
            addTimestamp(json);
            addHour(json);
            addPackageName(json);
            addSdkInfo(json);
            addOsInfo(json);
            addDeviceInfo(json);
            addIdentifiers(json);
            addOperatorInfo(json);
            addConnectionInfo(json);
        }
        catch (JSONException e)
        {
            throw new SerializationException(e.getMessage(), e);
        }
    }

    public void fillDeviceJson(Context context, @NonNull JSONObject json) throws JSONException
    {
        json.put("app_package_name", appPackageName);

        json.put("timezone", timezone);
        json.put("timestamp", timestamp);

        JSONObject identifiers = new JSONObject();
        identifiers.put("mad_id", madId);
        identifiers.put("ilm_id", ilmId);
        identifiers.put("ad_tracking_enabled", adTrackingEnabled);
        json.put("user_identifiers", identifiers);

        JSONObject sdk = new JSONObject();
        sdk.put("sdk_version_name", sdkVersionName);
        sdk.put("sdk_code_version", sdkCodeVersion);
        json.put("sdk", sdk);

        JSONObject device = new JSONObject();
        device.put("os_name", osName);
        device.put("os_version", osVersion);
        device.put("device_model", deviceModel);
        device.put("device_name", deviceName);
        device.put("manufacturer", manufacturer);

        // Screen size is not a profile field; it is queried on every call using the given Context.
        ScreenSize resolution = deviceInfo.getScreenSize(context);
        device.put("screen_width", resolution.width);
        device.put("screen_height", resolution.height);
        device.put("density_ratio", densityRatio);

        // Each operator list is written only when Validator finds it non-empty, so an empty list
        // leaves its key out rather than writing an empty array.
        if (!Validator.isNullOrEmpty(simCountryIsoList))
        {
            device.put("sim_country_iso_list", new JSONArray(simCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(simOperatorList))
        {
            device.put("sim_operator_list", new JSONArray(simOperatorList));
        }

        if (!Validator.isNullOrEmpty(networkCountryIsoList))
        {
            device.put("network_country_iso_list", new JSONArray(networkCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(networkOperatorList))
        {
            device.put("network_operator_list", new JSONArray(networkOperatorList));
        }

        // putOpt leaves the key out when the connection type is null.
        device.putOpt("network_connection_type", networkConnectionType);
        device.putOpt("mobile_connection_type", mobileConnectionType);

        json.put("device", device);
    }

    void addTimezone(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("tz", timezone);
    }

    void addTimestamp(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("ts", timestamp);
    }

    void addHour(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("hour", hour);
    }

    void addPackageName(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("app_package_name", appPackageName);
    }

    void addSdkInfo(JSONObject jsonObject) throws JSONException
    {
        // The flat layout writes the code version under two keys, sdk_code and sdk_code_version;
        // the nested layout writes only sdk_code_version.
        jsonObject.put("sdk_version", sdkVersionName);
        jsonObject.put("sdk_code", sdkCodeVersion);
        jsonObject.put("sdk_code_version", sdkCodeVersion);
    }

    void addOsInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("os", osName);
        jsonObject.put("os_version", osVersion);
    }

    void addDeviceInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("model", deviceModel);
        jsonObject.put("manufacturer", manufacturer);
        jsonObject.put("device", deviceName);
        jsonObject.put("density_ratio", densityRatio);
    }

    void addIdentifiers(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("mad_id", madId);
        // googleAid appears only in this flat layout. putOpt omits it, and ad_tracking_enabled,
        // when the value is null.
        jsonObject.putOpt("google_aid", googleAid);
        jsonObject.putOpt("ad_tracking_enabled", adTrackingEnabled);
        jsonObject.put("ilm_id", ilmId);
    }

    void addOperatorInfo(JSONObject jsonObject) throws JSONException
    {
        if (!Validator.isNullOrEmpty(simCountryIsoList))
        {
            jsonObject.put("sim_country_iso_list", new JSONArray(simCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(networkCountryIsoList))
        {
            // Network lists use the net_ prefix here but the network_ prefix in fillDeviceJson.
            jsonObject.put("net_country_iso_list", new JSONArray(networkCountryIsoList));
        }

        if (!Validator.isNullOrEmpty(simOperatorList))
        {
            jsonObject.put("sim_operator_list", new JSONArray(simOperatorList));
        }

        if (!Validator.isNullOrEmpty(networkOperatorList))
        {
            jsonObject.put("net_operator_list", new JSONArray(networkOperatorList));
        }
    }

    void addConnectionInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.putOpt("con", networkConnectionType);
        jsonObject.putOpt("mob_con_type", mobileConnectionType);
    }

}
