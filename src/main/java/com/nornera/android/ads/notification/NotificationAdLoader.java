/*
 * Fetches everything a notification ad needs before handing it on: the icon and image bitmaps,
 * and, when no activity can handle the ad's deeplink, a preload of its HTML in an off-screen web
 * view. startLoading sets a CompletionCounter to the number of resources it will wait for and then
 * starts each one. Each success counts down, and when the counter completes, a
 * NotificationAdResponse is delivered to the callback on the main thread. A failed resource goes
 * through reportError instead. The loading flag allows one load at a time, and the ad, icon and
 * image fields hold that load's state.
 */
package com.nornera.android.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.core.AdsDataLoader;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.core.views.NorneRaWebView;
import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.CompletionCounter;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.atomic.AtomicBoolean;

class NotificationAdLoader
{

    private static final String TAG = LogHelper.getTag(NotificationAdLoader.class);

    /**
     * May be null; every call on it is guarded.
     */
    private final NotificationAdLoader.LoadCallback listener;
    private ErrorLogger errorLogger;
    private AdsDataLoader imageDownloader;
    /**
     * Blocks overlapping loads. It is set in startLoading and cleared after the success callback
     * has run on the main thread, or after an error has been reported.
     */
    private AtomicBoolean loading;
    private NotificationAd ad;
    private Bitmap image;
    private Bitmap icon;
    private CompletionCounter loadCompletion;

    interface LoadCallback
    {
        void onAdLoaded(NotificationAdResponse response);

        void onAdError(NorneRaException error);
    }

    NotificationAdLoader(NotificationAdLoader.LoadCallback listener)
    {
        this.listener = listener;
        errorLogger = ServiceLocator.getErrorManager();
        imageDownloader = ServiceLocator.getDataLoader();
        loading = new AtomicBoolean(false);
        // Built once and reused by every load, with its pending count reset in startLoading. On
        // completion it posts to the main thread, builds the response from the ad, icon and image
        // fields set by the load, and then clears the loading flag so the next startLoading can
        // proceed.
        loadCompletion = new CompletionCounter()
        {
            @Override
            protected void onComplete()
            {
                ThreadUtils.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onAdLoaded(new NotificationAdResponse(ad, icon, image, errorLogger));
                        }
                        loading.set(false);
                    }
                });
            }
        };
    }

    public boolean startLoading(Context context, NotificationAd notificationAd)
    {
        // Atomically claims the loader; a call made while a load is running returns false at once
        // and leaves the current load's state untouched.
        if (loading.compareAndSet(false, true))
        {
            this.ad = notificationAd;

            // The HTML is preloaded only when no activity can handle the ad's deeplink.
            boolean loadHtmlContent = !com.nornera.android.core.profile.DeviceProfile.canHandleUrl(context, ad.getDeeplinkUrl());

            int pendingCount = 0;
            if (ad.getIconUrl() != null)
            {
                pendingCount++;
            }
            if (ad.getImageUrl() != null)
            {
                pendingCount++;
            }
            if (loadHtmlContent)
            {
                pendingCount++;
            }
            // The total is set before any resource is started. For example, an ad with both an
            // icon URL and an image URL and a handled deeplink waits for 2 completions; if the
            // deeplink cannot be handled, it waits for 3.
            loadCompletion.setPendingCount(pendingCount);

            // Preload the HTML content when the deeplink cannot be handled
            if (loadHtmlContent)
            {
                // Android web views must be created and used on the main thread, so the preload is
                // posted there.
                ThreadUtils.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            NorneRaWebView webView = new NorneRaWebView(context);
                            webView.setLoadTimeout(25);
                            webView.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public void onPageFinished(WebView view, String url)
                                {
                                    // A finished page counts as one completed resource; the web
                                    // view itself is not kept anywhere.
                                    loadCompletion.countDown();
                                }

                                @Override
                                public void onReceivedError(@NonNull WebView view, int errorCode, String description, String failingUrl)
                                {
                                    reportError(new NorneRaException(description));
                                }
                            });

                            // Inline HTML content takes priority, and the HTML URL is loaded only
                            // when that content is null or empty.
                            if (!Validator.isNullOrEmpty(ad.getHtmlContent()))
                            {
                                webView.loadData(ad.getHtmlContent(), "text/html", "UTF-8");
                            }
                            else
                            {
                                webView.loadUrl(ad.getHtmlUrl());
                            }
                        }
                        catch (Throwable t)
                        {
                            // Failures while creating or starting the web view are logged and then
                            // reported like any other resource error.
                            errorLogger.logError(TAG, t, AdsModules.sdkModule);
                            reportError(new NorneRaException("Notification ad resources download has failed", t));
                        }
                    }
                });
            }

            //Load notification image
            if (ad.getImageUrl() != null)
            {
                imageDownloader.downloadBitmap(ad.getImageUrl(), new ResultCallback<Bitmap>()
                {
                    @Override
                    public void onSuccess(Bitmap result)
                    {
                        // The bitmap is stored before the count goes down, so the response built
                        // on completion includes it.
                        image = result;
                        loadCompletion.countDown();
                    }

                    @Override
                    public void onError(NorneRaException error)
                    {
                        reportError(error);
                    }
                });
            }

            //Load notification icon
            if (ad.getIconUrl() != null)
            {
                imageDownloader.downloadBitmap(ad.getIconUrl(), new ResultCallback<Bitmap>()
                {
                    @Override
                    public void onSuccess(Bitmap result)
                    {
                        icon = result;
                        loadCompletion.countDown();
                    }

                    @Override
                    public void onError(NorneRaException error)
                    {
                        reportError(error);
                    }
                });
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Errors notify the listener and end the load. The pending count is not decremented, so no
     * success follows.
     */
    private void reportError(NorneRaException error)
    {
        if (listener != null)
        {
            listener.onAdError(error);
        }
        loading.set(false);
    }
}
