/*
 * Base for engagement frames that build their views in code instead of inflating a layout.
 */
package com.greedygame.android.core.campaign.uii;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the engagement frame fragments. Each frame builds its own view in
 * {@link #getChildFragmentViews()}, which becomes the fragment's view.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * @return the view of this frame, built from the fragment arguments "frames" and "id".
     */
    public abstract View getChildFragmentViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are not used; the subclass builds a new view each time the
        // fragment's view is created.
        return getChildFragmentViews();
    }
}
