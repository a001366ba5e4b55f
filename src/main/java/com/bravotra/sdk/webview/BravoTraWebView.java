/*
 * Hosts the ad page in a bridge-enabled web view and turns page events into Listener calls. The
 * constructor runs init, which sets up the web settings, registers the bridge handlers, installs
 * the page and chrome clients and then loads the bundled HTML. loadAd stores its options and asks
 * the page for an ad, and the answer comes back through the loadAdResponse handler. renderAd,
 * setWaterfalls and setRefresh pass their values to page handlers. Both clients share the ready
 * flag, so onReady reaches the listener at most once. destroy drops the listener and every
 * registered handler.
 */
package com.bravotra.sdk.webview;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.bravotra.sdk.utils.Utils;
import com.bravotra.sdk.video.VideoBridge;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BravoTraWebView extends BridgeWebView {

    /**
     * Scripts in the page see this object as nativeVideoPlayer, and getVideoBridge returns this
     * same instance, so native code and page code share it.
     */
    VideoBridge videoBridge = new VideoBridge();
    Listener listener;
    Context context;
    /**
     * Set by whichever of the page client or the chrome client reports readiness first. It is
     * never reset, so later loads, including the reload after an error, do not call onReady again.
     */
    boolean ready = false;
    /**
     * Cleared by loadAd and renderAd. Set to true by any touch on the view and by
     * setUserInteraction.
     */
    boolean userInteraction = false;
    /**
     * Holds the last options passed to loadAd so the error handler can request an ad again with
     * them. It stays empty until the first loadAd.
     */
    String options = "";

    public interface Listener {

        void onReady(BravoTraWebView webView);

        void onAdLoaded(BravoTraWebView webView);

        void onNoAd(BravoTraWebView webView);

        void onVideoAdFinished(BravoTraWebView webView);

        void onAdClosed(BravoTraWebView webView);

        void onAdClick(BravoTraWebView webView, String url);

        void onAutoRedirect(BravoTraWebView webView, String url);

        void onError(BravoTraWebView webView, Exception e);

        void onAdResponse(BravoTraWebView webView, JSONObject data);
    }

    public BravoTraWebView(Context context, Listener listener) {
        super(context);
        this.listener=listener;
        this.context = context;
        init();
    }

    public VideoBridge getVideoBridge() {
        return videoBridge;
    }

    private void init() {

        Log.d("BravoTraWebView", "bravotra webview init");

        // Registered before any page loads so that scripts on the first page can see the object.
        addJavascriptInterface(videoBridge, "nativeVideoPlayer");

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // The page loads ad.js from its file base with a script tag, which needs neither: scripts
        // of the ad page get no access to other files or to other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Every load goes to the network instead of a cached copy, so each request gets fresh
        // content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setHapticFeedbackEnabled(false);
        setSoundEffectsEnabled(false);

        // disable the user-gesture requirement for media playback, called via reflection
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            try {
                // The method is looked up by name so this code runs even where WebSettings lacks
                // it. If the lookup or the call fails, the first catch reports the error and init
                // carries on.
                Method m = WebSettings.class.getMethod("setMediaPlaybackRequiresUserGesture", boolean.class);
                m.invoke(settings, false);
            } catch (Exception e) {
                listener.onError(BravoTraWebView.this, e);
            } catch (Throwable t) {
                Log.d("BravoTraWebView", "unexpected err ", t);
            }
        }


        // Captured so the anonymous handlers can read the current listener field. Each handler
        // checks it for null because destroy or setListener can clear it.
        final BravoTraWebView webView = this;

        registerHandler("click", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (webView.listener!=null) {
                    webView.listener.onAdClick(BravoTraWebView.this, data);
                }
            }

        });

        registerHandler("close", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Child views are removed before the listener hears about the close.
                webView.removeAllViews();

                if (webView.listener!=null) {
                    webView.listener.onAdClosed(BravoTraWebView.this);
                }
            }

        });

        registerHandler("finished", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                if (webView.listener!=null) {
                    webView.listener.onVideoAdFinished(BravoTraWebView.this);
                }
            }

        });

        registerHandler("error", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {

                if (webView.listener!=null) {
                    webView.listener.onError(BravoTraWebView.this, new Exception(data));
                }
                // reload the ad with the last options
                loadAd(BravoTraWebView.this.options);
            }

        });

        // The page client reports readiness, clicks, errors and redirects. Apart from onReady,
        // each report is passed on with View.post, so listener calls run on the UI thread.
        setWebViewClient(new BravoTraWebViewClient(this, new BravoTraWebViewClient.Listener() {
            @Override
            public void onReady() {
                Log.d("BravoTraWebView", "onReady");
                // The chrome client below uses the same guard, so whichever reports first sets
                // ready and the listener gets onReady once per view.
                if (!ready) {
                    Log.d("BravoTraWebView", "notify onReady");

                    ready = true;
                    if (webView.listener!=null) {
                        BravoTraWebView.this.listener.onReady(BravoTraWebView.this);
                    }
                }
            }

            @Override
            public void onClick(final String url) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.listener!=null) {
                            BravoTraWebView.this.listener.onAdClick(BravoTraWebView.this, url);
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception e) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.listener!=null) {
                            BravoTraWebView.this.listener.onError(BravoTraWebView.this, e);
                        }
                    }
                });
            }

            @Override
            public void onAutoRedirect(final WebView view, final String url) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView.listener!=null) {
                            BravoTraWebView.this.listener.onAutoRedirect(BravoTraWebView.this, url);
                        }
                    }
                });
            }
        }));
        // A second source of readiness that fires when load progress reaches 100. The shared ready
        // guard stops it from repeating the notice.
        setWebChromeClient(new BravoTraWebChromeClient(new BravoTraWebChromeClient.ReadyCallback() {
            @Override
            public void onReady() {
                if (!ready) {

                    ready = true;
                    if (webView.listener!=null) {
                        BravoTraWebView.this.listener.onReady(BravoTraWebView.this);
                    }
                }
            }
        }));

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userInteraction = true;
                // false so the touch event is still handled by the view
                return false;
            }
        });


        // Load failures are reported to the listener instead of thrown, so the constructor always
        // returns. OutOfMemoryError gets its own catch because it is a Throwable but not an
        // Exception.
        try {
            loadSDK();
        } catch (OutOfMemoryError err) {
            Log.d("BravoTraBanner", "out of memory exception, ", err);
            if (listener!=null) {
                listener.onError(this, new Exception(err.getMessage()));
            }
        } catch (Exception e) {
            Log.e("BravoTraWebView", "load sdk error", e);
            if (listener!=null) {
                listener.onError(this, e);
            }
        } catch (Throwable t) {
            Log.d("BravoTraWebView", "unexpected err ", t);
            if (listener!=null) {
                listener.onError(this, new Exception(t.getMessage()));
            }
        }
    }

    private void loadSDK() {
        // The HTML and both scripts are read from bundled resources. jsSDK is used here only to
        // work out the base URL.
        String html = Utils.LoadResourceFile(context, "bravotra.html");

        String jsSDK = Utils.LoadResourceFile(context, "ad.js") +
                "\n" + Utils.LoadResourceFile(context, "WebViewJavascriptBridge.js");


        String baseUrl = Utils.getBase(jsSDK, "ad.js");

        // The base URL lets relative references in the HTML, such as its script tags, resolve
        // against that base. No history URL is given.
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);

        Log.d("BravoTraWebView","SDK load");
    }

    /**
     * The page must already be loaded. The request goes through the bridge, and the answer arrives
     * later in the loadAdResponse handler.
     */
    public void loadAd(String options) {
        this.options = options;
        userInteraction = false;
        removeAllViews();

        final BravoTraWebView webView = this;

        // A new handler is registered under the same name on every call, so the one from the
        // latest call is the one in place.
        registerHandler("loadAdResponse", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.d("BravoTraWebView", "data >>> :" + data);
                try {
                    JSONObject respObj = new JSONObject(data);
                    // Keys are checked in this order: {"adLoaded":true} gives onAdLoaded,
                    // {"vasts":[...]} gives onAdResponse with the whole object,
                    // {"error":{"noAd":1}} gives onNoAd, and {"error":"timeout"} gives onError
                    // with the text timeout.
                    if (respObj.has("adLoaded")) {
                        if (webView.listener!=null) {
                            webView.listener.onAdLoaded(webView);
                        }
                    } else if (respObj.has("customEvents") || respObj.has("vasts")) {
                        if (webView.listener!=null) {
                            webView.listener.onAdResponse(webView, respObj);
                        }
                    } else {
                        // If a reply has none of the expected keys, get throws JSONException and
                        // the catch below reports it through onError. Text that is not valid JSON
                        // takes the same path.
                        Object error = respObj.get("error");
                        if (error!=null && error instanceof JSONObject) {
                            JSONObject errObj = (JSONObject)error;
                            if (errObj.has("noAd")) {
                                if (webView.listener != null) {
                                    webView.listener.onNoAd(webView);
                                }
                                return;
                            }
                        }
                        if (webView.listener!=null) {
                            webView.listener.onError(webView, new Exception(error.toString()));
                        }
                    }
                } catch (JSONException e) {
                    if (webView.listener != null) {
                        webView.listener.onError(webView, e);
                    }
                } catch (Throwable t) {
                    Log.d("BravoTraWebView", "unexpected err " + t.getMessage());
                    if (webView.listener != null) {
                        webView.listener.onError(webView, new Exception(t.getMessage()));
                    }
                }
            }

        });


        // No callback is passed, so the reply arrives only through the loadAdResponse handler
        // registered above.
        callHandler("loadAd", options, null);
    }

    public void renderAd(JSONObject adResp) {

        userInteraction = false;
        // The page's reply is only logged, and a null reply is logged as empty.
        callHandler("renderAd", adResp.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Log.d("BravoTraBanner", "render response: " + (data == null ? "" : data));
            }

        });
    }

    public void setWaterfalls(String json) {
        // The JSON text goes to the page as it is and is not parsed here.
        callHandler("setWaterfallsJson", json, null);
    }

    public Listener getListener() {
        return listener;
    }

    public void setUserInteraction(boolean value) {
        this.userInteraction = value;
    }

    public void setRefresh(int value) {
        // The value is sent as decimal text, so 30 reaches the page as "30".
        callHandler("refresh", String.valueOf(value), null);
    }

    @Override
    public void destroy() {
        // The listener is cleared first so that callbacks arriving during teardown see null and
        // are skipped.
        if (listener!=null) {
            listener = null;
        }
        // Each handler name used by this class, including loadAdResponse from loadAd, is set to
        // null before the view itself is destroyed.
        registerHandler("click", null);
        registerHandler("close", null);
        registerHandler("finished", null);
        registerHandler("error", null);
        registerHandler("loadAdResponse", null);
        super.destroy();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
