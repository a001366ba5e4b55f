package com.greedygame.android.core.campaign.uii.video;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is responsible for handling video trackers of various types.
 * Each tracking event has a list of tracking urls, these urls are sent to the server to track an event of
 * video playback, such as first quartile played or video started event.
 */

public class VideoTracker implements Serializable {

    private List<String> mUrls = new ArrayList<>();
    private TrackerType mType;

    private static final String TYPE = "type";
    private static final String URLS = "urls";

    /**
     * An unknown or missing type leaves mType null and the URL list empty, which makes isValid()
     * false. Empty URL entries are skipped.
     */
    public VideoTracker(JSONObject trackerJson) {
        TrackerType type = TrackerType.valueFor(trackerJson.optString(TYPE));
        if (type != null) {
            mType = type;
            JSONArray urls = trackerJson.optJSONArray(URLS);

            if (urls != null) {
                for (int i = 0; i < urls.length(); i++) {
                    String url = urls.optString(i);
                    if (!TextUtils.isEmpty(url)) {
                        mUrls.add(url);
                    }
                }
            }
        }
    }

    TrackerType getType() {
        return mType;
    }

    List<String> getUrls() {
        return mUrls;
    }

    /**
     * Checks if the trackers are received appropriately from server configuration.
     *
     * @return Returns <code>true</code> if the type is known and the trackers are not empty else returns <code>false</code>
     */
    public boolean isValid() {
        // A known type alone is not enough; at least one non-empty URL is required.
        return mType != null && mUrls.size() > 0;
    }

    /**
     * TrackerType enum is used to group trackers as enums by their type of occurrence.
     */
    enum TrackerType {
        FIRST_QUARTILE("firstQuartile"), MID_POINT("midpoint"), THIRD_QUARTILE("thirdQuartile"), COMPLETE(
                "complete"), PROGRESS("progress"), MUTE("mute"), UNMUTE("unmute"), RESUME("resume"), PAUSE(
                "pause"), SKIP("skip"), ERROR("error"), START("start"), CLICK(
                "click"), IMPRESSION("impression"), NOT_SUPPORTED_TRACKER("not_supported_tracker");

        /**
         * This is the type string used in the server JSON, not the constant name.
         */
        private final String value;

        private static final Map<String, TrackerType> map = new HashMap<>();

        TrackerType(String value) {
            this.value = value;
        }

        static {
            for (TrackerType type : values()) {
                map.put(type.value, type);
            }
        }

        public static TrackerType valueFor(String value) {
            // Returns null for any string that matches no constant's value. Callers treat null as
            // "skip this tracker."
            return map.get(value);
        }

        @Override
        public String toString() {
            // Returns the JSON value, for example MID_POINT becomes "midpoint", so log lines show
            // the server's spelling.
            return value;
        }
    }
}
