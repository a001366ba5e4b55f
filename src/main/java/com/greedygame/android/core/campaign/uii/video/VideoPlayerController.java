/*
 * Runs one IMA ad flow on top of a VideoPlayer and fires tracking URLs for its events. The
 * constructor wraps the player in a VideoPlayback adapter, builds a tracker-type-to-URLs map from
 * the frame configuration, and creates an AdsLoader with this object as listener. requestAds()
 * sends the request; onAdsManagerLoaded then stores and initialises the AdsManager, and the LOADED
 * event starts it. Each ad event is mapped to a TrackerType whose URLs are submitted as
 * TrackerRequests, and errors or ALL_ADS_COMPLETED tear the manager down. mAdsManager is null
 * before loading and after teardown.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.MacroHelper;
import com.greedygame.android.core.network.requests.TrackerRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller to manage the flow of video playback and handling various events and callbacks.
 * This provides functionality to request ads and track tracking events related to video playback.
 * By integrating functionality with this controller, video playback can be malleated by supported set of
 * methods and attributes.
 */

class VideoPlayerController implements AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    private static final String TAG = "VPlCtlr";

    private AdsLoader mAdsLoader;
    /**
     * Null until onAdsManagerLoaded runs and again after destroyAdsManager. The LOADED branch of
     * onAdEvent dereferences it.
     */
    private AdsManager mAdsManager;
    private ImaSdkFactory mSdkFactory;
    private VideoPlayback mVideoPlayback;
    private VideoPlayer mVideoPlayer;

    // Map - trackingType to list of tracking urls. The trackers are constructed by using this TrackerType
    // when received as event type from onAdEvent(), accordingly the list of  trackers is constructed
    // using trackerType as the mapping Key.
    private Map<VideoTracker.TrackerType, List<String>> mTrackerUrlMap = new HashMap<>();


    VideoPlayerController(Context context, VideoPlayer videoPlayer, ViewGroup adUiContainer, FrameConfiguration config) {
        mVideoPlayback = new VideoPlayback(videoPlayer, adUiContainer);
        // init() must come before requestAds reads getVideoAdPlayer(), or the display container
        // would be given a null player.
        mVideoPlayback.init();
        mVideoPlayer = videoPlayer;
        // The map holds each tracker's own URL list object. When two trackers share a type, the
        // second one's URLs are appended into the first tracker's list.
        populateTrackers(config.getVideoTrackerList());
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(context);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(this);
    }

    /**
     * The manager is destroyed, then the loader is told content is complete, and then the field is
     * cleared. Because of the null check, a second call, such as an error after completion, does
     * nothing.
     */
    private void destroyAdsManager() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsLoader.contentComplete();
            mAdsManager = null;
        }
    }

    /**
     * Only the nine listed IMA event types map to a tracker. LOADED, ALL_ADS_COMPLETED and every
     * other type become NOT_SUPPORTED_TRACKER, which sendEvent ignores. IMPRESSION and ERROR are
     * never produced here: they are sent from the START path and from onAdError.
     */
    private VideoTracker.TrackerType getTrackerType(AdEvent event) {
        VideoTracker.TrackerType trackerType;
        switch (event.getType()) {
            case SKIPPED:
                trackerType = VideoTracker.TrackerType.SKIP;
                break;
            case STARTED:
                trackerType = VideoTracker.TrackerType.START;
                break;
            case FIRST_QUARTILE:
                trackerType = VideoTracker.TrackerType.FIRST_QUARTILE;
                break;
            case MIDPOINT:
                trackerType = VideoTracker.TrackerType.MID_POINT;
                break;
            case THIRD_QUARTILE:
                trackerType = VideoTracker.TrackerType.THIRD_QUARTILE;
                break;
            case COMPLETED:
                trackerType = VideoTracker.TrackerType.COMPLETE;
                break;
            case CLICKED:
                trackerType = VideoTracker.TrackerType.CLICK;
                break;
            case PAUSED:
                trackerType = VideoTracker.TrackerType.PAUSE;
                break;
            case RESUMED:
                trackerType = VideoTracker.TrackerType.RESUME;
                break;

            default:
                trackerType = VideoTracker.TrackerType.NOT_SUPPORTED_TRACKER;
        }
        return trackerType;
    }

    /**
     * Example: trackers [start:[a], start:[b], pause:[c]] give START→[a, b] and PAUSE→[c]. An
     * empty list adds nothing.
     */
    private void populateTrackers(List<VideoTracker> list) {
        for (int i = 0; i < list.size(); i++) {
            List<String> urls = mTrackerUrlMap.get(list.get(i).getType());
            if (urls == null) {
                urls = list.get(i).getUrls();
            } else {
                urls.addAll(list.get(i).getUrls());
            }
            mTrackerUrlMap.put(list.get(i).getType(), urls);
        }
    }

    /**
     * Sending tracking events to tracking urls as per received event.
     */
    private void sendEvent(AdEvent event) {
        VideoTracker.TrackerType trackerType = getTrackerType(event);

        // Unsupported events return before any request, so they never fire the IMPRESSION trackers
        // either.
        if (trackerType == VideoTracker.TrackerType.NOT_SUPPORTED_TRACKER) {
            Logger.d(TAG, "Not a valid tracker event");
            return;
        }
        // On START, the IMPRESSION tracking urls are sent as well.
        if (trackerType == VideoTracker.TrackerType.START) {
            Logger.d(TAG, "VideoTracker to be sent: " + VideoTracker.TrackerType.IMPRESSION.toString());
            sendRequest(mTrackerUrlMap.get(VideoTracker.TrackerType.IMPRESSION));
        }

        Logger.d(TAG, "VideoTracker to be sent: " + trackerType.toString());
        sendRequest(mTrackerUrlMap.get(trackerType));
    }

    /**
     * Sending tracking request to each tracker url corresponding to
     * TrackerType received from onAdEvent().
     */
    private void sendRequest(List<String> trackingUrls) {
        // The list is null when the configuration had no tracker of that type.
        if (trackingUrls == null || trackingUrls.isEmpty()) return;

        for (int i = 0; i < trackingUrls.size(); i++) {
            String trackingUrl = trackingUrls.get(i);
            Logger.d(TAG, "VideoTracker url " + (i + 1) + " - " + trackingUrl);
            // Each URL is submitted as its own TrackerRequest, in list order. Whether it succeeded
            // is not checked here.
            new TrackerRequest(trackingUrl).submit();
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // A null event or error is only logged. The player is not told, and the manager is kept.
        if (adErrorEvent == null || adErrorEvent.getError() == null) {
            Logger.d(TAG, "[ERROR] onAdError received with null object");
        } else {
            Logger.d(TAG, "[ERROR] onAdError received " + adErrorEvent.getError().getMessage());
            // The player is told first, then the ERROR URLs fire, then the manager is torn down.
            // This also covers errors raised by the loader before any manager exists.
            mVideoPlayer.error();
            sendRequest(mTrackerUrlMap.get(VideoTracker.TrackerType.ERROR));
            destroyAdsManager();
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Logger.d(TAG, "AdEvent received: " + adEvent.getType().toString());

        // Trackers fire before the state switch. For example, SKIPPED sends the skip URLs before
        // mVideoPlayer.skip() is called.
        sendEvent(adEvent);

        switch (adEvent.getType()) {
            case LOADED:
                // Playback starts only on LOADED, which follows the init() call in
                // onAdsManagerLoaded.
                mAdsManager.start();
                break;

            case ALL_ADS_COMPLETED:
                destroyAdsManager();
                break;

            case SKIPPED:
                mVideoPlayer.skip();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Listeners are attached before init() so the LOADED event that init leads to reaches
        // onAdEvent.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();
    }

    /**
     * Each call builds a new display container and request around the same VideoPlayback adapter
     * and UI container. Results come back through onAdsManagerLoaded or onAdError.
     */
    void requestAds(String adXmlUrl) {
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(mVideoPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoPlayback.getAdUiContainer());

        AdsRequest request = mSdkFactory.createAdsRequest();
        // Macros in the tag URL are replaced by MacroHelper before the URL is set on the request.
        adXmlUrl = MacroHelper.applyMacros(adXmlUrl);
        request.setAdTagUrl(adXmlUrl);
        request.setAdDisplayContainer(adDisplayContainer);

        mAdsLoader.requestAds(request);
    }
}
