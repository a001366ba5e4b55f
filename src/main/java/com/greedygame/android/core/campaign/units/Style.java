/*
 * Reads a frame's look from an optional JSON style object. Every field starts at a default, and a
 * key overrides it only when present and of a usable type, so a null or empty object yields the
 * all-defaults style. Nothing changes a style after construction.
 */
package com.greedygame.android.core.campaign.units;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The look of a frame, from its "style" object (which may be absent): background "opacity" (percent),
 * "orientation" ("port", "land", else the current one kept), "outside_close", "cross_button",
 * "width"/"height" and "margin_left/right/top/bottom" (percent of the screen).
 */
public class Style implements Serializable {

    /**
     * Used when "opacity" is absent; getOpacityHexColor turns 80 into alpha 80*255/100 = 204.
     */
    private static final int DEFAULT_OPACITY = 80;

    public enum Orientation { PORT, LAND, NONE }

    private int mOpacity = DEFAULT_OPACITY;
    /**
     * Stays NONE for a missing key or any other string, e.g. "portrait", since only "port" or
     * "land" (case ignored) set PORT or LAND.
     */
    private Orientation mOrientation = Orientation.NONE;
    private boolean mOutsideClose = false;
    /**
     * Defaults: the cross button is shown and tapping outside does not close the frame.
     */
    private boolean mCrossButton = true;
    private int mWidth = FrameConfiguration.DEFAULT_WIDTH;
    private int mHeight = FrameConfiguration.DEFAULT_HEIGHT;
    private int mMarginLeft = FrameConfiguration.DEFAULT_MARGIN;
    private int mMarginRight = FrameConfiguration.DEFAULT_MARGIN;
    private int mMarginTop = FrameConfiguration.DEFAULT_MARGIN;
    private int mMarginBottom = FrameConfiguration.DEFAULT_MARGIN;

    public Style(JSONObject style) {
        if (style != null) {
            mOpacity = style.optInt("opacity", mOpacity);
            // optString gives an empty string for a missing key, which matches neither branch.
            String orientation = style.optString("orientation");
            if ("port".equalsIgnoreCase(orientation)) {
                mOrientation = Orientation.PORT;
            } else if ("land".equalsIgnoreCase(orientation)) {
                mOrientation = Orientation.LAND;
            }
            mOutsideClose = style.optBoolean("outside_close", mOutsideClose);
            mCrossButton = style.optBoolean("cross_button", mCrossButton);
            // A number sent as a JSON string such as "50" is also accepted by optInt; no range
            // check is made here, so callers get the raw percent.
            mWidth = style.optInt("width", mWidth);
            mHeight = style.optInt("height", mHeight);
            mMarginLeft = style.optInt("margin_left", mMarginLeft);
            mMarginRight = style.optInt("margin_right", mMarginRight);
            mMarginTop = style.optInt("margin_top", mMarginTop);
            mMarginBottom = style.optInt("margin_bottom", mMarginBottom);
        }
    }

    public int getOpacity() {
        return mOpacity;
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public boolean isOutsideClose() {
        return mOutsideClose;
    }

    public boolean isCrossButton() {
        return mCrossButton;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }
}
