// Stand-in for the Google IMA SDK's ads loader: no VAST is fetched. A request with an ad tag URL
// is answered on the main looper with an AdsManager that plays the tag URL itself as the media;
// a request without one is answered with an ad error.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        // IMA would first fetch the VAST response at the tag URL and could fail on it; here any
        // non-empty URL succeeds without a network call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(request.getAdTagUrl())) {
                    AdErrorEvent event = new AdErrorEvent(new AdError("The ads request has no ad tag URL"));
                    for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                        listener.onAdError(event);
                    }
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request));
                    for (AdsLoadedListener listener : mLoadedListeners) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            }
        });
    }

    /**
     * Tells the loader the content is done; the stand-in has no content of its own.
     */
    public void contentComplete() {
    }
}
