/*
 * Converts dp and screen percentages to pixels and opacity percents to black ARGB colors. The
 * screen size lives in public static fields that saveMetrics refreshes, and pxFromPercentage
 * refreshes them on every call.
 */
package com.greedygame.android.core.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.greedygame.android.core.campaign.units.FrameConfiguration;

/**
 * Screen size (saved from the current activity) and unit conversions.
 */
public class DisplayHelper {

    /**
     * Width and height in px of the last activity passed to saveMetrics.
     */
    public static int screenWidth;
    public static int screenHeight;

    private DisplayHelper() {
    }

    public static void saveMetrics(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static float pxFromDp(Context context, int dp) {
        // E.g. 10 dp on a density-2 screen gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The given percent of the screen's width or height, in px.
     */
    public static int pxFromPercentage(int percent, FrameConfiguration.Side side, Activity activity) {
        saveMetrics(activity);
        int full = side == FrameConfiguration.Side.WIDTH ? screenWidth : screenHeight;
        // Integer math truncates: 33 percent of a 1080 px width is 35640/100 = 356 px.
        return full * percent / 100;
    }

    /**
     * Black with the given opacity (percent, 0..100) as alpha.
     */
    public static int getOpacityHexColor(int opacity) {
        // Clamped first, so 150 gives alpha 255 and -5 gives 0; 50 gives 50*255/100 = 127.
        int percent = Math.max(0, Math.min(100, opacity));
        return Color.argb(percent * 255 / 100, 0, 0, 0);
    }

    /**
     * The opacity of a video frame's backdrop: halfway from the frame's opacity to opaque.
     */
    public static int getFrameBorderOpacity(int opacity) {
        // E.g. 80 becomes 90 and 0 becomes 50.
        return (opacity + 100) / 2;
    }
}
