/*
 * WebView client that logs load failures in as much detail as the platform exposes and routes
 * navigation. External URLs go to UrlHelper.redirect, and every other URL is reloaded in the same
 * view after MacroHelper.applyMacros. Every branch of shouldOverrideUrlLoading returns true, so
 * the WebView never loads a navigated URL itself.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.MacroHelper;

class WebViewClient extends android.webkit.WebViewClient {

    private static final String TAG = "WebClnt";

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Older form of the callback, which reports errors by code and description only.
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.d(TAG, "[ERROR] Received html error with description: " + description + " | error code: " + errorCode + " | url: " + failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // TargetApi only silences lint; this runtime check keeps the WebResourceError and request
        // getters from being called on platforms below Marshmallow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.d(TAG, "[ERROR] Received resource failed error  with description: " + error.getDescription()
                    + " | error code: " + error.getErrorCode() + " | url: " + request.getUrl().toString());
        } else {
            Logger.d(TAG, "[ERROR] Received resource failed error ");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Same guard for Lollipop, the level the request and response getters used here need.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d(TAG, "[ERROR] Received http error with status code: " +
                    errorResponse.getStatusCode() + " | reason: " + errorResponse.getReasonPhrase() + " | url: " + request.getUrl().toString());
        } else {
            Logger.d(TAG, "[ERROR] Received http error");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after the redirect stops the WebView from also loading the external URL.
        if (UrlHelper.isExternal(url)) {
            Logger.d(TAG, "Loading External URL " + url);
            UrlHelper.redirect(view.getContext(), url);
            return true;
        } else {
            // Internal URLs are loaded again with macros applied; returning true keeps the WebView
            // from loading the raw URL over that load.
            view.loadUrl(MacroHelper.applyMacros(url));
            return true;
        }
    }

}
