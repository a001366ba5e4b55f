/*
 * Base for ad screens: subclasses say whether the screen can be shown and supply its display
 * config. build turns that config into AdActivity extras, calling createConfig anew on each call.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;

import com.nornera.android.core.NorneRaActivity;

/**
 * An ad screen to show in AdActivity.
 */
public abstract class FragmentDisplayRequest {

    public abstract boolean isValid(Context context);

    public abstract FragmentDisplayConfig createConfig();

    /**
     * The AdActivity extras: the fragment's arguments with the theme and the fragment factory.
     */
    public Bundle build() {
        FragmentDisplayConfig config = createConfig();
        // Copying leaves the subclass's Bundle unchanged. The theme and factory are written last,
        // so an argument under the same key is replaced.
        Bundle extras = new Bundle(config.arguments);
        extras.putInt(NorneRaActivity.themeExtraKey, config.theme);
        extras.putSerializable(NorneRaActivity.factoryExtraKey, config.factory);
        return extras;
    }

}
