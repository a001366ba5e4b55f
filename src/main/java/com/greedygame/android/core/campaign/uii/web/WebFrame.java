/*
 * Shows an engagement page by taking the web view loaded ahead for the unit and configuration, or
 * making a new one, then moving it under this frame and pointing its JavaScript interface at this
 * frame's listener. One web view can pass between frames of the same page, so each frame remembers
 * the frame it took the view from and hands the view back there when it gives it up.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.MacroHelper;

/**
 * The view of a WEB frame: holds the frame's {@link UiiWebView}, the one loaded ahead for its page
 * when there is one, else a new one.
 */
@SuppressLint("ViewConstructor")
class WebFrame extends FrameLayout {

    private static final String TAG = "WebFrme";

    private final String mUrl;
    private UiiWebView mUiiWebView;
    private JavaScriptInterface.WebInterfaceListener mListener;
    /**
     * The frame of the same page that showed the web view before this one; it gets the view back
     * when this frame goes while it is still there (the previous frame).
     */
    private WebFrame mPreviousFrame;

    WebFrame(Context context, FrameConfiguration configuration, String unitId) {
        super(context);
        mUrl = MacroHelper.applyMacros(configuration.getUrl());
        mUiiWebView = UiiManager.getInstance().getEngagementWebview(unitId, configuration);
        if (mUiiWebView == null) {
            Logger.d(TAG, "No web view loaded ahead for " + mUrl + ", loading it now");
            mUiiWebView = new UiiWebView(context, unitId);
        } else if (mUiiWebView.getParent() instanceof WebFrame) {
            // The view is still attached to an earlier frame of the same page; that frame is kept
            // so removeWebView can return the view to it.
            mPreviousFrame = (WebFrame) mUiiWebView.getParent();
        }
        showWebView();
    }

    private void showWebView() {
        // Frames of one page differ by the fragment, which moves the loaded page to its part.
        if (!mUrl.equals(mUiiWebView.getUrl())) {
            mUiiWebView.loadUrl(mUrl);
        }
        // A view can have only one parent, so it is detached from the earlier frame before being
        // added here.
        ViewHelper.removeFromParent(mUiiWebView);
        addView(mUiiWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // During construction mListener is still null, so page calls reach no one until
        // setWebInterfaceListener runs.
        mUiiWebView.getJavaScriptInterface().setWebInterfaceListener(mListener);
    }

    void setWebInterfaceListener(JavaScriptInterface.WebInterfaceListener listener) {
        mListener = listener;
        mUiiWebView.getJavaScriptInterface().setWebInterfaceListener(listener);
    }

    UiiWebView getUiiWebView() {
        return mUiiWebView;
    }

    /**
     * Gives the web view up so a later frame or launch can show it. A later frame of the same page
     * may hold it already; then it stays there.
     */
    void removeWebView() {
        // Only the frame that holds the view now clears the listener, so a later frame keeps
        // receiving page calls.
        if (mUiiWebView.getParent() == this) {
            removeView(mUiiWebView);
            mUiiWebView.getJavaScriptInterface().setWebInterfaceListener(null);
            // The previous frame gets the view back only while it is still attached; its
            // showWebView reloads only when its own URL differs and restores its listener.
            if (mPreviousFrame != null && mPreviousFrame.getParent() != null) {
                mPreviousFrame.showWebView();
            }
        }
    }
}
