// Stand-in for the Google IMA SDK's ad event: its type and the listener that receives it.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

    /**
     * A subset only; IMA's types also include CONTENT_PAUSE_REQUESTED.
     */
    public enum AdEventType {
        LOADED, STARTED, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, CLICKED, PAUSED,
        RESUMED, SKIPPED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType mType;

    AdEvent(AdEventType type) {
        mType = type;
    }

    public AdEventType getType() {
        return mType;
    }
}
