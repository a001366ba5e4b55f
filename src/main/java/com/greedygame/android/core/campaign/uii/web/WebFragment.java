/*
 * Fragment hosting a WebFrame for one unit's frame: getChildFragmentViews builds the view from the
 * arguments bundle and wires in the JavaScript listener, whose callbacks move the hosting
 * GGUiiActivity between frames or close it. The lifecycle callbacks forward pause, resume and
 * close to the page as JavaScript calls, and they rely on getChildFragmentViews having already set
 * mWebFrame.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.core.campaign.uii.BaseFragment;
import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.logger.Logger;

public class WebFragment extends BaseFragment {

    private static final String TAG = "WebFgmt";

    private FrameConfiguration mFrameConfiguration;
    private WebFrame mWebFrame;
    private String mUnitID;

    /**
     * Callbacks raised from page script; nextFrame, previousFrame and changeFrame cast the
     * activity to GGUiiActivity, so the fragment must be hosted there.
     */
    private JavaScriptInterface.WebInterfaceListener mWebInterfaceListener = new JavaScriptInterface.WebInterfaceListener() {

        @Override
        public void nextFrame() {
            FrameConfiguration config;
            String next = mFrameConfiguration.getNext();
            // An empty or null next id marks the last frame, so the activity is finished instead
            // of changing frame.
            if (!TextUtils.isEmpty(next)) {
                config = UiiManager.getInstance().getNextFrameConfiguration(mUnitID, next);
                ((GGUiiActivity)getActivity()).changeFrame(config);
            } else {
                Logger.d(TAG, "No next frame available, So closing");
                ((GGUiiActivity) getActivity()).finishActivity();
            }
        }

        @Override
        public void previousFrame() {
            ((GGUiiActivity)getActivity()).gotoPrevious();
        }

        @Override
        public void changeFrame(String id) {
            FrameConfiguration frameConfiguration = UiiManager.getInstance().getNextFrameConfiguration(mUnitID, id);
            ((GGUiiActivity)getActivity()).changeFrame(frameConfiguration);
        }

        @Override
        public void close() {
            getActivity().finish();
        }
    };

    public WebFragment() {}

    @Override
    public View getChildFragmentViews() {
        // Expects the bundle to carry the unit id under "id" and a serialized FrameConfiguration
        // under "frames"; the unit id is later used to look up frames by id.
        Bundle bundle = getArguments();
        mUnitID = bundle.getString("id");
        mFrameConfiguration  = (FrameConfiguration) bundle.getSerializable("frames");
        mWebFrame = new WebFrame(getActivity(), mFrameConfiguration, mUnitID);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebFrame.setLayoutParams(layoutParams);
        mWebFrame.setWebInterfaceListener(mWebInterfaceListener);
        ViewHelper.generateViewId(mWebFrame);
        Logger.d(TAG, "Generated view id " + mWebFrame.getId());
        return mWebFrame;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page is told to close before removeWebView, while the web view can still run the
        // script.
        mWebFrame.getUiiWebView().loadUrl("javascript:sdk_close()");
        mWebFrame.removeWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebFrame.getUiiWebView().loadUrl("javascript:sdk_pause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebFrame.getUiiWebView().loadUrl("javascript:sdk_resume()");
    }
}
