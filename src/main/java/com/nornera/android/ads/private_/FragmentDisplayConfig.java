/*
 * Immutable set of what AdActivity needs to show one ad screen; FragmentDisplayRequest.build reads
 * its three package-visible fields to fill the activity's extras.
 */
package com.nornera.android.ads.private_;

import android.os.Bundle;

import com.nornera.android.core.util.FragmentFactory;

/**
 * How an ad screen is shown in AdActivity: the factory of its fragment, the theme, and the
 * fragment's arguments.
 */
public class FragmentDisplayConfig {

    final FragmentFactory factory;
    /**
     * A theme resource id, written into the extras as an int.
     */
    final int theme;
    final Bundle arguments;

    public FragmentDisplayConfig(FragmentFactory factory, int theme, Bundle arguments) {
        this.factory = factory;
        this.theme = theme;
        this.arguments = arguments;
    }

}
