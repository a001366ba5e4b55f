/*
 * Holds the Avocarrot native ad settings, an API key and a placement key, on top of the data kept
 * by BaseAdData. An instance is filled either from the server JSON through parseJson or from a
 * Parcel through CREATOR. The parcel constructor reads the two strings in the same order that
 * writeToParcel writes them, after the parent's own data, so both methods must change together.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.native_ad;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AvocarrotNativeAdData extends BaseAdData {

    public static final Parcelable.Creator<AvocarrotNativeAdData> CREATOR = new Parcelable.Creator<AvocarrotNativeAdData>() {
        @Override
        public AvocarrotNativeAdData createFromParcel(Parcel parcel) {
            return new AvocarrotNativeAdData(parcel);
        }

        @Override
        public AvocarrotNativeAdData[] newArray(int size) {
            return new AvocarrotNativeAdData[size];
        }
    };

    public String apiKey;
    public String placementKey;

    public AvocarrotNativeAdData() {
        super();
    }

    /**
     * <p>Called from within the {@link #CREATOR} static {@link Creator} field.</p>
     *
     * @param parcel a {@link Parcel} instance to read the data from.
     */
    protected AvocarrotNativeAdData(Parcel parcel) {
        super(parcel);

        // The order must match writeToParcel: parent data first, then apiKey, then placementKey.
        apiKey = parcel.readString();
        placementKey = parcel.readString();
    }

    @Override
    public String getNetworkName() {
        return "Avocarrot";
    }

    @Override
    public void parseJson(JSONObject internalJson) throws JSONException {
        super.parseJson(internalJson);

        // getJSONObject and getString throw JSONException when "settings" or either key is
        // missing, so parsing fails instead of leaving nulls. By then the parent's fields have
        // already been parsed.
        JSONObject settings = internalJson.getJSONObject("settings");
        apiKey = settings.getString("api_key");
        placementKey = settings.getString("placement_key");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "api_key = %s, placement_key = %s", apiKey, placementKey);
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        // Written after the parent's data so the parcel constructor reads the strings back in this
        // same order.
        parcel.writeString(apiKey);
        parcel.writeString(placementKey);
    }
}
