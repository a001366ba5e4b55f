/*
 * Sits between WebView events and the listener: a page finish becomes onReady, a load error
 * becomes onError with an Exception, and every URL the page tries to open becomes onClick or
 * onAutoRedirect. Which of the two is chosen depends on the web view's userInteraction flag at
 * that moment.
 */
package com.bravotra.sdk.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reports the page's load and errors, and turns each link the page opens into a click when the user
 * has touched the ad since it was loaded, or else into an auto redirect. The web view never follows
 * the link itself.
 */
public class BravoTraWebViewClient extends WebViewClient {

    BravoTraWebView webView;
    Listener listener;

    public interface Listener {

        void onReady();

        void onClick(String url);

        void onError(Exception e);

        void onAutoRedirect(WebView view, String url);
    }

    public BravoTraWebViewClient(BravoTraWebView webView, Listener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Reports ready on every page finish, not only the first one.
        listener.onReady();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The flag is read when the link is opened, so a touch at any point before then counts as
        // a click.
        if (webView.userInteraction) {
            listener.onClick(url);
        } else {
            listener.onAutoRedirect(view, url);
        }
        // Returning true in both branches stops the WebView from loading the URL itself.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error code, the description and the failing URL are joined with spaces into one
        // message.
        listener.onError(new Exception(errorCode + " " + description + " " + failingUrl));
    }
}
