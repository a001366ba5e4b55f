/*
 * Parses one frame of a unit from JSON. The constructor reads id, type and url first, and only
 * when isValid accepts them does it go on to read clear_history, style, next and, for video
 * frames, the trackers array. FrameType turns the JSON type string into an enum value through a
 * table built once when the enum loads. UnitData builds one of these for each element of its
 * frames array and keeps only the valid ones.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import com.greedygame.android.core.campaign.uii.video.VideoTracker;
import com.greedygame.android.core.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameConfiguration implements Serializable {

    public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_HEIGHT = 100;
    public static final int DEFAULT_MARGIN = 5;
    public static final int DEFAULT_CLOSE_SIZE = 34;
    public static final String URL = "url";
    public static final String ID = "id";

    private static final String TAG = "FramCon";
    private static final String TRACKERS = "trackers";
    private static final String CLEAR_HISTORY_RESPONSE = "clear_history";
    private static final boolean DEFAULT_CLEAR_HISTORY = true;
    private static final String STYLE = "style";
    private static final String TYPE = "type";
    private static final String NEXT = "next";

    public enum Side {
        WIDTH,
        HEIGHT
    }

    public enum FrameType {
        VIDEO("video"),
        WEB("web");

        /**
         * Filled in the static block from each constant's string, so valueFor("video") gives
         * VIDEO, while any other string or null gives null.
         */
        private static final Map<String, FrameType> map = new HashMap<>();

        static {
            for (FrameType frame : FrameType.values()) {
                map.put(frame.value, frame);
            }
        }

        private String value;

        FrameType(String value) {
            this.value = value;
        }

        public static FrameType valueFor(String type) {
            return FrameType.map.get(type);
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    private FrameType mType;
    private String mUrl;
    private String mId;
    private Style mStyle;
    private boolean mClearHistory;
    private String mNext;
    private List<VideoTracker> mVideoTrackerList = new ArrayList<>();

    public FrameConfiguration(JSONObject object) {
        if (object != null) {

            mId = object.optString(ID);
            // A missing type falls back to "web". An unknown string such as "audio" maps to null,
            // which fails isValid and skips the rest of the parsing.
            mType = FrameType.valueFor(object.optString(TYPE, FrameType.WEB.toString()));
            mUrl = object.optString(URL);

            // An invalid frame keeps only id, type and url. Style and next stay null, and clear
            // history stays false instead of its true default.
            if (isValid()) {
                mClearHistory = object.optBoolean(CLEAR_HISTORY_RESPONSE, DEFAULT_CLEAR_HISTORY);
                setStyle(new Style(object.optJSONObject(STYLE)));
                mNext = object.optString(NEXT);

                // Trackers are read only here, so a later setType(VIDEO) does not load them.
                if (mType == FrameType.VIDEO) {
                    addTrackers(object.optJSONArray(TRACKERS));
                }
            }
        }
    }

    /**
     * Keeps each entry that is a JSON object with a non-empty type and whose VideoTracker reports
     * itself valid. For example, from three entries where one is a string and one has an empty
     * type, at most one is kept.
     */
    private void addTrackers(JSONArray trackers) {
        if (trackers == null) {
            Logger.d(TAG, "FrameConfiguration has no trackers");
        } else {
            for (int i = 0; i < trackers.length(); i++) {
                JSONObject object = trackers.optJSONObject(i);
                if (object != null && !TextUtils.isEmpty(object.optString(TYPE))) {
                    VideoTracker videoTracker = new VideoTracker(object);
                    if (videoTracker.isValid()) {
                        mVideoTrackerList.add(videoTracker);
                    }
                }
            }
            Logger.d(TAG, "Number of video trackers in the frame: " + mVideoTrackerList.size());
        }
    }

    public String getId() {
        return mId;
    }

    public String getNext() {
        return mNext;
    }

    public Style getStyle() {
        return mStyle;
    }

    public FrameType getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns the list field itself, which is empty for non-video frames or when no trackers were
     * kept.
     */
    public List<VideoTracker> getVideoTrackerList() {
        return mVideoTrackerList;
    }

    public boolean isClearHistory() {
        return mClearHistory;
    }

    /**
     * Package-private so UnitData can filter frames with it; id, type and url must all be present.
     */
    boolean isValid() {
        return !(TextUtils.isEmpty(mId) || mType == null || TextUtils.isEmpty(mUrl));
    }

    public void setStyle(Style style) {
        this.mStyle = style;
    }

    public void setType(FrameType type) {
        this.mType = type;
    }


}
