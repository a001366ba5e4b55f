/*
 * Tags a SimpleAdData as belonging to the MoPub network and lets it travel through a Parcel. It
 * adds no fields of its own, so the parcel constructor and writeToParcel both defer entirely to
 * SimpleAdData, and the read and write order is exactly the parent's.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.SimpleAdData;

/**
 * <p>The {@link SimpleAdData} object for the MoPub Interstitial ad network.</p>
 */
public class MoPubInterstitialAdData extends SimpleAdData {

    /**
     * CREATOR rebuilds instances through the protected parcel constructor, and newArray only sizes
     * an array of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<MoPubInterstitialAdData> CREATOR = new Parcelable.Creator<MoPubInterstitialAdData>() {
        @Override
        public MoPubInterstitialAdData createFromParcel(Parcel parcel) {
            return new MoPubInterstitialAdData(parcel);
        }

        @Override
        public MoPubInterstitialAdData[] newArray(int size) {
            return new MoPubInterstitialAdData[size];
        }
    };

    public MoPubInterstitialAdData() {
        super();
    }

    /**
     * <p>Called from within the {@link #CREATOR} static {@link Creator} field.</p>
     *
     * @param parcel a {@link Parcel} instance to read the data from.
     */
    protected MoPubInterstitialAdData(Parcel parcel) {
        super(parcel);
    }

    @Override
    public String getNetworkName() {
        return "MoPub";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

}
