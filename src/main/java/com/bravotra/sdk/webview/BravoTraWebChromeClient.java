/*
 * Logs page console output with its line number and tells the owning view through ReadyCallback
 * when a page has finished loading.
 */
package com.bravotra.sdk.webview;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BravoTraWebChromeClient extends WebChromeClient {

    ReadyCallback cb;

    public BravoTraWebChromeClient(ReadyCallback cb) {
        this.cb = cb;
    }

    public interface ReadyCallback {
        void onReady();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String msg = consoleMessage.message();
        Log.d("BravoTraConsole", "CONSOLE>>> " + msg  + ", " + consoleMessage.lineNumber());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // This runs on every load that reaches 100, reloads included, so the callback must cope
        // with repeats. cb is called directly, so the constructor needs a non-null callback.
        if (newProgress == 100) {
            Log.d("BravoTraWebView", "Loading done at 100");
            cb.onReady();
        }
        super.onProgressChanged(view, newProgress);
    }


}
