/*
 * Wraps WebView so that every load is guarded by a timeout and a connectivity check, and so that a
 * caller's WebViewClient learns of those failures through onReceivedError. setWebViewClient only
 * stores the caller's client. An internal client installed at construction forwards most callbacks
 * to it, reports only the first onPageFinished of each load, and sends WebView errors through
 * reportError. loadUrl fetches the page with ResourceLoader and then loads the response as HTML
 * data. Both load paths first restart the shared TimeoutTimer, which a finished page, an error or
 * the timer's own expiry then cancels. On API 19 a hidden 1x1 WebView stays attached to a window
 * until destroy releases it.
 */
package com.nornera.android.core.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.ConnectivityUtils;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.exception.AdvertisementRequestException;
import com.nornera.android.private_.NetworkException;
import com.nornera.android.private_.RequestCallback;
import com.nornera.android.private_.RequestTimeoutException;
import com.nornera.android.private_.ResourceLoader;
import com.nornera.android.private_.ServerException;
import com.nornera.android.private_.TimeoutTimer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A WebView with a load timeout and some compatibility workarounds.
 */
public class NorneRaWebView extends WebView
{
  public static final String TAG = LogHelper.getTag(NorneRaWebView.class);

  /**
   * A 1x1 WebView attached to a hidden window, only created on Android 4.4 (API 19).
   */
  private static class HiddenWindowWebView
  {
    /**
     * After attach on API 19 both fields are set, and otherwise both are null; release relies on
     * this by checking only mWebView.
     */
    private WebView mWebView;
    private WindowManager mWindowManager;

    /**
     * Detaches and destroys the hidden WebView, if any.
     */
    @SuppressLint("NewApi")
    public void release()
    {
      // Null when attach ran on another API level or release already ran, so repeated calls do
      // nothing.
      if(mWebView != null)
      {
        // Removal is skipped when the view is no longer attached, since the window manager only
        // removes views it holds.
        if(mWebView.isAttachedToWindow())
        {
          mWindowManager.removeViewImmediate(mWebView);
        }
        mWebView.destroy();
        mWebView = null;

        mWindowManager = null;
      }
    }

    /**
     * Creates the hidden WebView and adds it to the window manager on API 19.
     */
    public void attach(@NonNull Context context)
    {
      // Only exactly API 19 creates the view; on every other level both fields stay null.
      if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
      {
        // The application context keeps the hidden view from holding the Context passed in, which
        // may be an activity.
        mWebView = new WebView(context.getApplicationContext());
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Gives the hidden view an empty HTML document as content.
        mWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

        // A 1x1 transparent window at the top-start corner that takes neither focus nor touches,
        // so it does not interfere with the app's own windows.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = 1;
        params.height = 1;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.format = PixelFormat.TRANSPARENT;
        params.gravity = Gravity.TOP | Gravity.START;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mWebView, params);
      }
    }
  }

  /**
   * Shared by both load paths, reportError and destroy; setTimeoutTimer can replace it.
   */
  protected TimeoutTimer timeoutTimer;
  protected HiddenWindowWebView hiddenWindowWebView;
  /**
   * In seconds; stays 0 until setLoadTimeout is called.
   */
  private int loadTimeout;

  /**
   * Null until setWebViewClient is called; every forwarding callback checks for null first.
   */
  protected WebViewClient userWebViewClient;

  /**
   * Cleared before each load and set by that load's first onPageFinished, so later calls for the
   * same load are dropped.
   */
  protected boolean pageFinished;

  public NorneRaWebView (Context context)
  {
    super(context);
    initialize();
  }

  public NorneRaWebView (Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }

  public NorneRaWebView (Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initialize();
  }

  /**
   * Called by every constructor: it creates the hidden view and the timer, then installs the
   * internal clients through super so that this class's setWebViewClient does not capture them.
   */
  private void initialize()
  {
    hiddenWindowWebView = new HiddenWindowWebView();
    hiddenWindowWebView.attach(getContext());
    timeoutTimer = new TimeoutTimer();
    loadTimeout = 0;

    // The internal client stays installed for the view's lifetime, and the caller's client only
    // receives what it forwards.
    super.setWebViewClient(new WebViewClient()
    {

      @Override
      public void onFormResubmission(WebView view, Message dontResend, Message resend)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onFormResubmission(view, dontResend, resend);
        }
      }

      @Override
      public void onLoadResource(WebView view, String url)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onLoadResource(view, url);
        }
      }

      /**
       * Only the first call will be forwarded
       */
      @Override
      public void onPageFinished(WebView view, String url)
      {
        if(!pageFinished)
        {
          pageFinished = true;

          // The caller hears of the finish only while the timer is still active, that is, when the
          // load has not already timed out or failed.
          if(timeoutTimer.isActive())
          {
            // The page finished in time: its timeout must not be reported afterwards.
            timeoutTimer.cancel();
            if(userWebViewClient != null)
            {
              userWebViewClient.onPageFinished(view, url);
            }
          }
        }
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onPageStarted(view, url, favicon);
        }
      }

      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public void onReceivedClientCertRequest (WebView view, ClientCertRequest request)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onReceivedClientCertRequest(view, request);
        }
      }

      @Override
      public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
      {
        // WebView errors take the same route as timeout and connectivity errors: the timer is
        // cancelled and the client is called on the main thread.
        reportError(errorCode, description, failingUrl);
      }

      @Override
      public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
      }

      @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
      @Override
      public void onReceivedLoginRequest (WebView view, String realm, String account, String args)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onReceivedLoginRequest(view, realm, account, args);
        }
      }

      @Override
      public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onReceivedSslError(view, handler, error);
        }
      }

      @Override
      public void onScaleChanged (WebView view, float oldScale, float newScale)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onScaleChanged(view, oldScale, newScale);
        }
      }

      @Override
      public void onTooManyRedirects (WebView view, Message cancelMsg, Message continueMsg)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
      }

      @Override
      public void onUnhandledKeyEvent (WebView view, KeyEvent event)
      {
        if(userWebViewClient != null)
        {
          userWebViewClient.onUnhandledKeyEvent(view, event);
        }
      }

      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request)
      {
        // With no caller client, the default WebViewClient behaviour applies; the next three
        // overrides follow the same rule.
        return userWebViewClient != null ?
                userWebViewClient.shouldInterceptRequest(view, request) :
                super.shouldInterceptRequest(view, request);
      }

      @TargetApi(Build.VERSION_CODES.HONEYCOMB)
      @Override
      public WebResourceResponse shouldInterceptRequest (WebView view, String url)
      {
        return userWebViewClient != null ?
                userWebViewClient.shouldInterceptRequest(view, url) :
                super.shouldInterceptRequest(view, url);
      }

      @Override
      public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event)
      {
        return userWebViewClient != null ?
                userWebViewClient.shouldOverrideKeyEvent(view, event) :
                super.shouldOverrideKeyEvent(view, event);
      }

      @Override
      public boolean shouldOverrideUrlLoading (WebView view, String url)
      {
        return userWebViewClient != null ?
                userWebViewClient.shouldOverrideUrlLoading(view, url) :
                super.shouldOverrideUrlLoading(view, url);
      }
    });

    // A chrome client with no overrides, so chrome callbacks get default behaviour.
    super.setWebChromeClient(new WebChromeClient() {});
  }

  /**
   * Cancels the timer and reports the error to the client on the main thread
   */
  private void reportError(final int errorCode, final String description, final String failingUrl)
  {
    // Cancelled at once on the calling thread, which may be a timer or loader thread, while
    // notifying the client waits for the main thread.
    timeoutTimer.cancel();
    ThreadUtils.runOnMainThread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // A failing stopLoading is ignored so that the client is still told of the error.
          stopLoading();
        }
        catch(Throwable e)
        {
          // Discard
        }

        if(userWebViewClient != null)
        {
          // Passes this view, not the internal client's view argument.
          userWebViewClient.onReceivedError(NorneRaWebView.this, errorCode, description, failingUrl);
        }
      }
    });
  }

  /**
   * Public web view operations delegate to this method
   */
  private void loadDataIfNetworkAvailable(String baseUrl, String data, String mime, String encoding, String historyUrl)
  {
    // Once the timer has expired, a late load, such as a ResourceLoader response arriving after
    // the timeout, is dropped.
    if(!timeoutTimer.isTimedOut())
    {
      if(!ConnectivityUtils.isConnected(getContext()))
      {
        // When offline, the client gets ERROR_CONNECT with baseUrl as the failing URL.
        reportError(WebViewClient.ERROR_CONNECT, "Network unavailable", baseUrl);
      }
      else
      {
        // Reset before loading so that this load's first onPageFinished is reported.
        pageFinished = false;
        // Calling super avoids this class's loadDataWithBaseURL, which would restart the timer.
        super.loadDataWithBaseURL(baseUrl, data, mime, encoding, historyUrl);
      }
    }
  }

  /**
   * Types are tested in order and the first match wins, for example a RequestTimeoutException
   * gives ERROR_TIMEOUT; any other type gives ERROR_UNKNOWN.
   */
  private static int toErrorCode(NorneRaException e)
  {
    if(e instanceof RequestTimeoutException)
    {
      return WebViewClient.ERROR_TIMEOUT;
    }
    else if(e instanceof AdvertisementRequestException)
    {
      return WebViewClient.ERROR_BAD_URL;
    }
    else if(e instanceof NetworkException)
    {
      return WebViewClient.ERROR_CONNECT;
    }
    else if(e instanceof ServerException)
    {
      return WebViewClient.ERROR_AUTHENTICATION;
    }
    else
    {
      return WebViewClient.ERROR_UNKNOWN;
    }
  }

  /**
   * A pending timer from an earlier load is cancelled first, so a new load replaces the old
   * timeout instead of adding one.
   */
  private void startTimeoutTimer(final String url)
  {
    if(timeoutTimer.isScheduled())
    {
      timeoutTimer.cancel();
    }
    timeoutTimer.reset();
    timeoutTimer.schedule(new Runnable()
    {
      @Override
      public void run()
      {
        // The message reads getLoadTimeout when the timer fires; with a timeout of 10 it reads
        // "Request timeout: 10 seconds".
        reportError(WebViewClient.ERROR_TIMEOUT, "Request timeout: " + getLoadTimeout() + " seconds", url);
      }
    }, getLoadTimeout(), TimeUnit.SECONDS);
  }

  /**
   * Run a given JavaScript on this NorneRaWebView by using evaluateJavascript() if on KitKat
   * or using "javascript:" scheme on older android versions
   *
   * @param js
   *          The javascript to be executed
   * @return true if the javascript was executed
   */
  public boolean runJavaScript(@NonNull String js)
  {
    // When JavaScript is disabled nothing runs and the result is false.
    if(!getSettings().getJavaScriptEnabled())
    {
      return false;
    }

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      // The null callback discards the script's result.
      evaluateJavascript(js, null);
    }
    else
    {
      // super.loadUrl bypasses this class's loadUrl, so no timeout starts and no ResourceLoader
      // fetch happens.
      super.loadUrl("javascript:" + js);
    }

    return true;
  }

  /**
   * Releases any used resources
   */
  @Override
  public void destroy()
  {
    // A pending load timeout must not fire on the destroyed view.
    timeoutTimer.cancel();
    // Failures during release are ignored so that super.destroy still runs.
    try
    {
      if(hiddenWindowWebView != null)
      {
        hiddenWindowWebView.release();
        // Cleared so that a second destroy skips release.
        hiddenWindowWebView = null;
      }
    }
    catch(Throwable e)
    {
      // Discard
    }
    super.destroy();
  }

  /**
   * @return the timeout value in seconds
   */
  public int getLoadTimeout()
  {
    return loadTimeout;
  }

  @Override
  public void loadData(String data, String mimeType, String encoding)
  {
    // Goes through loadDataWithBaseURL with a null base, so the same timeout and connectivity
    // check apply.
    loadDataWithBaseURL(null, data, mimeType, encoding, null);
  }

  @Override
  public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
  {
    // The timer starts before the connectivity check; if offline, reportError cancels it straight
    // away.
    startTimeoutTimer(baseUrl);
    loadDataIfNetworkAvailable(baseUrl, data, mimeType, encoding, historyUrl);
  }

  @Override
  public void loadUrl(final String url)
  {
    loadUrl(url, null);
  }

  @Override
  public void loadUrl(final String url, Map<String, String> additionalHttpHeaders)
  {
    startTimeoutTimer(url);
    // ResourceLoader fetches the body; on failure the exception type is mapped to a WebViewClient
    // error code.
    ResourceLoader.load(getContext(), url, new RequestCallback<String>()
    {
      @Override
      public void onFailure(NorneRaException e)
      {
        reportError(toErrorCode(e), e.getMessage(), url);
      }

      @Override
      public void onSuccess(final String response)
      {
        // The response is handed to the main thread before it is loaded into the view.
        ThreadUtils.runOnMainThread(new Runnable()
        {
          @Override
          public void run()
          {
            // Loaded as UTF-8 HTML with the requested URL as base, so relative links in the page
            // resolve against it.
            loadDataIfNetworkAvailable(url, response, "text/html", "UTF-8", null);
          }
        });
      }
    });
  }

  /**
   * Sets the page load timeout
   * @param loadTimeout
   *          The timeout to be set in seconds
   */
  public void setLoadTimeout(int loadTimeout)
  {
    // Takes effect at the next load, because the delay is read when the timer is scheduled.
    this.loadTimeout = loadTimeout;
  }

  protected void setTimeoutTimer(@NonNull TimeoutTimer timeoutTimer)
  {
    this.timeoutTimer = timeoutTimer;
  }

  @Override
  public void setWebViewClient(WebViewClient client)
  {
    // Only stores the client; the internal client installed in initialize keeps receiving the
    // callbacks and forwards them here.
    this.userWebViewClient = client;
  }
}
