/*
 * Builds a JavaScript-enabled web view that is tagged with a unit id and carries one
 * JavaScriptInterface for its whole life. Frames reach that interface through the package-private
 * getter and swap its listener as the view moves between them.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of an engagement page, kept by {@link com.greedygame.android.core.campaign.uii.UiiManager}
 * per page URL so it can be loaded ahead. It carries the page's {@link JavaScriptInterface}, whose
 * listener is the frame currently showing it.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ViewConstructor"})
public class UiiWebView extends WebView {

    private String mUnitID;
    // Created once with the view and registered in the constructor, so swapping its listener
    // redirects page calls without registering the bridge again.
    private final JavaScriptInterface mJavaScriptInterface = new JavaScriptInterface();

    public UiiWebView(Context context, String unitId) {
        super(context);
        mUnitID = unitId;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new VideoChromeClient());
        addJavascriptInterface(mJavaScriptInterface, JavaScriptInterface.NAME);
    }

    /**
     * Re-tags the view for the unit that shows it now.
     */
    public void setUnitID(String unitId) {
        mUnitID = unitId;
    }

    JavaScriptInterface getJavaScriptInterface() {
        return mJavaScriptInterface;
    }
}
