/*
 * Callback base for ad web view events whose methods all default to doing nothing, so subclasses
 * override only what they need; shouldOverrideUrl returns false unless overridden.
 */
package com.nornera.android.ads.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

public class AdWebViewListener {

    public void onWebViewReady(@NonNull AdWebView adWebView) {
    }

    public boolean shouldOverrideUrl(@NonNull AdWebView adWebView, String url, boolean internal) {
        return false;
    }

    public void onWebViewError(@NonNull AdWebView adWebView, @NonNull AdError error, @Nullable String description, @Nullable String failedReason) {
    }

}
