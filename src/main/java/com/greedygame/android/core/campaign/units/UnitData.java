/*
 * Parses a unit from JSON: its creative URL, a position in percent, a size, and its frames. x and
 * y are clamped to 0..100, and width and height fall back to 100 when negative;
 * FloatUnitManager.getFloatParams later turns these into pixel margins and size. Frames go through
 * FrameConfiguration and invalid ones are dropped. The entry frame defaults to the first kept
 * frame, and isValid tells whether both the id and the creative URL were obtained.
 */
package com.greedygame.android.core.campaign.units;

import android.text.TextUtils;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.utilities.FileUtils;
import com.greedygame.android.core.utilities.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UnitData {

    public static final String ID = "id";
    public static final String URL = "url";
    public static final String FRAMES = "frames";
    private static final int MAXIMUM_X = 100;
    private static final int MAXIMUM_Y = 100;
    private static final int DEFAULT_X = 0;
    private static final int DEFAULT_Y = 0;
    private static final int FLOAT_DEFAULT_HEIGHT = 100;
    private static final int FLOAT_DEFAULT_WIDTH = 100;
    private static final String DEFAULT_FILENAME = "untitled";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String ENTRY_FRAME = "entry_frame";
    private static final String TAG = "UnitDta";
    private String id;
    private List<FrameConfiguration> mFrameConfigurations;
    private URL mCreativeUrl;
    private int x;
    private int y;
    private int mWidth;
    private int mHeight;
    private String mEntryFrame;

    /**
     * unitJson is read directly, so it must be non-null. If the id or url key is absent, only an
     * error is logged and every field keeps its default, leaving the URL null and isValid false.
     */
    public UnitData(JSONObject unitJson) {
        mFrameConfigurations = new ArrayList<>();

        if (unitJson.has(ID) && unitJson.has(URL)) {
            id = unitJson.optString(ID);
            try {
                mCreativeUrl = new URL(unitJson.optString(URL));
            } catch (MalformedURLException e) {
                Logger.d(TAG, "[ERROR] Creative url received is malformed " + e.getMessage());
                return;
            }
            x = unitJson.optInt(X, DEFAULT_X);
            // Clamped into 0..100 as a percent of the screen: -5 becomes 0, 140 becomes 100 and 37
            // stays 37.
            x = x >= 0 ? x : DEFAULT_X;
            x = x <= MAXIMUM_X ? x : MAXIMUM_X;
            y = unitJson.optInt(Y, DEFAULT_Y);
            y = y >= 0 ? y : DEFAULT_Y;
            y = y <= MAXIMUM_Y ? y : MAXIMUM_Y;
            mWidth = unitJson.optInt(WIDTH, FLOAT_DEFAULT_WIDTH);
            // Only negative values are replaced with 100; zero and values above 100 are kept.
            mWidth = mWidth >= 0 ? mWidth : FLOAT_DEFAULT_WIDTH;
            mHeight = unitJson.optInt(HEIGHT, FLOAT_DEFAULT_HEIGHT);
            mHeight = mHeight >= 0 ? mHeight : FLOAT_DEFAULT_HEIGHT;
            mEntryFrame = unitJson.optString(ENTRY_FRAME);

            if (unitJson.has(FRAMES)) {
                JSONArray jsonFrameConfigs = unitJson.optJSONArray(FRAMES);
                if (jsonFrameConfigs != null) {
                    for (int i = 0; i < jsonFrameConfigs.length(); i++) {
                        JSONObject frameJson = jsonFrameConfigs.optJSONObject(i);
                        // A null or non-object array element gives a FrameConfiguration with no
                        // fields, which isValid rejects.
                        FrameConfiguration configuration = new FrameConfiguration(frameJson);
                        if (configuration.isValid()) {
                            mFrameConfigurations.add(configuration);
                        }
                    }

                    // if there is no entry frame defined and frames are still available
                    if (TextUtils.isEmpty(mEntryFrame) && mFrameConfigurations.size() > 0) {
                        // If frames is absent or not an array, this fallback never runs and the
                        // entry frame stays as read, possibly empty.
                        mEntryFrame = mFrameConfigurations.get(0).getId();
                    }
                }
            }
        } else {
            Logger.d(TAG, "[ERROR] Invalid unit data with id: " + unitJson.optString(ID) + " and url: " + unitJson.optString(URL));
        }
    }

    public URL getCreativeUrl() {
        return mCreativeUrl;
    }

    public String getEntryFrameId() {
        return mEntryFrame;
    }

    public String getFileName() {
        // With a URL, the name is the hash StringUtils.getMd5Hash gives for its string, then "."
        // and the extension FileUtils derives. Without one, it is "untitled" plus the id, e.g.
        // "untitledu1", or "untitlednull" when the keys were missing.
        return mCreativeUrl != null ? StringUtils.getMd5Hash(mCreativeUrl.toString()) + "." + FileUtils.getExtension(mCreativeUrl.toString()) : DEFAULT_FILENAME + id;
    }

    /**
     * Returns the list itself, holding only valid frames in their JSON order.
     */
    public List<FrameConfiguration> getFrameConfigurations() {
        return mFrameConfigurations;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isValid() {
        return !(TextUtils.isEmpty(id) || mCreativeUrl == null);
    }

}
