/*
 * Banner view: loadAd checks that the SDK module is enabled, sends a BANNER request through the
 * shared loader executor, and on the main thread either reports an error or builds a fresh web
 * view for the ad. Each shown ad replaces the previous web view, is registered once the view is
 * added, and then onAdViewReady fires. Link taps inside the ad are caught by the web view client.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.nornera.android.ads.core.AdLoadResult;
import com.nornera.android.ads.core.AdRequestLoader;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.notification.NotificationAdParser;
import com.nornera.android.ads.private_.AdLoaderRequest;
import com.nornera.android.ads.private_.AdRegistrationManager;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.core.profile.DeviceProfile;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.views.NorneRaWebView;

/**
 * A banner: loads an ad for a request and shows its HTML. A link of the ad that another app can
 * open is opened there.
 */
public class AdView extends FrameLayout {

    private AdViewListener listener;
    private NorneRaWebView webView;

    public AdView(Context context) {
        super(context);
        // Starting the module in the constructor means loadAd can test isEnabled without the
        // caller having started the SDK.
        AdsModules.sdkModule.start(context);
    }

    public void setAdListener(AdViewListener listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad and shows it, then calls onAdViewReady; or calls onAdError.
     */
    public void loadAd(AdRequest request) {
        // A disabled module is reported at once, on the caller's thread, as INVALID_REQUEST, and
        // no request is made.
        if (!AdsModules.sdkModule.isEnabled()) {
            onAdError(AdError.INVALID_REQUEST);
            return;
        }
        // The loader runs on the executor's thread; AdRequestLoader posts onSuccess and onError to
        // the main thread, where touching this view is allowed.
        ServiceLocator.getAdLoaderExecutor().execute(new AdRequestLoader<AdLoadResult>(getContext(),
                new AdLoaderRequest(AdType.BANNER, request, 25), new NotificationAdParser()) {
            @Override
            public void onSuccess(AdLoadResult result) {
                // A response that holds no ad counts as no fill rather than as a server error.
                if (result.getAd() == null) {
                    onAdError(AdError.NO_FILL);
                } else {
                    show(result.getAd());
                }
            }

            @Override
            public void onError(AdError error) {
                onAdError(error);
            }
        });
    }

    private void show(NotificationAd ad) {
        // The old web view is removed and destroyed before a new ad is shown, so only one is
        // attached at a time.
        if (webView != null) {
            removeView(webView);
            webView.destroy();
        }
        webView = new NorneRaWebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load a link no app can open; returning true
                // stops it there and the link opens in the other app.
                if (!DeviceProfile.canHandleUrl(getContext(), url)) {
                    return false;
                }
                getContext().startActivity(IntentUtils.createUrlIntent(getContext(), url));
                if (listener != null) {
                    listener.onAdLeftApplication(AdView.this);
                }
                return true;
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Inline HTML is used over the URL when the ad has both.
        if (ad.getHtmlContent() != null) {
            webView.loadData(ad.getHtmlContent(), "text/html", "UTF-8");
        } else {
            webView.loadUrl(ad.getHtmlUrl());
        }
        // Registration runs as soon as the view is built, before the page has finished loading.
        new AdRegistrationManager(ad).register(getContext());
        if (listener != null) {
            listener.onAdViewReady(this);
        }
    }

    private void onAdError(AdError error) {
        if (listener != null) {
            listener.onAdError(this, error);
        }
    }

}
