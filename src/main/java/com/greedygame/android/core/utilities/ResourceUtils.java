/*
 * Picks between the Context getters and the deprecated Resources getters by the running API level,
 * so callers need no version checks.
 */
package com.greedygame.android.core.utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Resource look-ups that work on every API level.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int resId) {
        // Context.getColor exists from API 23; older devices use Resources.getColor, hence the
        // suppressed deprecation warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(resId);
        }
        return context.getResources().getColor(resId);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Context context, int resId) {
        // Context.getDrawable exists from API 21; below that, the one-argument
        // Resources.getDrawable is the only choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        }
        return context.getResources().getDrawable(resId);
    }
}
