// Stand-in for the JsBridge library's web view (com.github.lzyzsd.jsbridge.BridgeWebView), which no
// registry here serves, together with the page side of the bridge: no JavaScript runs here, so the
// page it hosts (the BravoTra ad page and its ad service) is played in Java. The page is loaded once
// its data is given (the client hears onPageFinished); its `loadAd` handler answers from the options
// it gets through the Java handler `loadAdResponse`: an ad loaded for a non-empty inventory hash, no
// ad for an empty one. Calls from the page to Java handlers arrive on the main looper.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
  private final Map<String, BridgeHandler> handlers = new HashMap<>();
  private final Handler main = new Handler(Looper.getMainLooper());
  private WebViewClient client;

  public BridgeWebView(Context context) {
    super(context);
  }

  /** The Java handler the page calls under this name; null removes it. */
  public void registerHandler(String name, BridgeHandler handler) {
    if (handler == null) handlers.remove(name);
    else handlers.put(name, handler);
  }

  @Override public void setWebViewClient(WebViewClient client) {
    this.client = client;
    super.setWebViewClient(client);
  }

  @Override public void loadDataWithBaseURL(
      final String baseUrl, String data, String mimeType, String encoding, String historyUrl
  ) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    main.post(new Runnable() {
      @Override public void run() {
        if (client != null) client.onPageFinished(BridgeWebView.this, baseUrl);
      }
    });
  }

  /** Calls the page's handler; the page has only `loadAd`, and nothing answers the others. */
  public void callHandler(final String name, final String data, CallBackFunction callback) {
    // The callback argument is never called here, unlike JsBridge, where it receives the page
    // handler's reply.
    if (!"loadAd".equals(name)) return;
    main.post(new Runnable() {
      @Override public void run() {
        BridgeHandler response = handlers.get("loadAdResponse");
        // Passes null as the CallBackFunction, whereas JsBridge gives Java handlers a function to
        // answer the page with.
        if (response != null) response.handler(adResponse(data), null);
      }
    });
  }

  /** The ad service's answer to the options of a `loadAd` call. */
  private static String adResponse(String options) {
    String hash;
    try {
      hash = new JSONObject(options).optString("inventoryHash");
    } catch (JSONException e) {
      hash = "";
    }
    try {
      if (!hash.isEmpty()) return new JSONObject().put("adLoaded", true).toString();
      return new JSONObject().put("error", new JSONObject().put("noAd", true)).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
