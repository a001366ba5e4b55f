// Stand-in for the Google IMA SDK's ads manager: it drives the request's VideoAdPlayer with the ad
// tag URL as the media and turns the player's callbacks into ad events (LOADED on init, STARTED,
// the quartiles from a progress poll every 250 ms, PAUSED, RESUMED, COMPLETED and
// ALL_ADS_COMPLETED) or into an ad error.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {

    private static final int PROGRESS_POLL_MS = 250;
    private static final AdEvent.AdEventType[] QUARTILES = {AdEvent.AdEventType.FIRST_QUARTILE,
            AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};

    private final AdsRequest mRequest;
    private final VideoAdPlayer mPlayer;
    private final List<AdEvent.AdEventListener> mEventListeners = new ArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted, mPlaying, mDone;
    private int mQuartiles;

    private final Runnable mProgressPoll = new Runnable() {
        @Override
        public void run() {
            pollProgress();
        }
    };

    AdsManager(AdsRequest request) {
        mRequest = request;
        mPlayer = request.getAdDisplayContainer().getPlayer();
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void init() {
        mPlayer.addCallback(this);
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        // IMA would give the player the media file URL chosen from the VAST response, not the tag
        // URL.
        mPlayer.loadAd(mRequest.getAdTagUrl());
        mPlayer.playAd();
    }

    /**
     * Ends the ad: later player callbacks are ignored. The callback is taken off the player
     * afterwards, since the player may be calling its callbacks right now.
     */
    public void destroy() {
        mDone = true;
        mHandler.removeCallbacks(mProgressPoll);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayer.removeCallback(AdsManager.this);
            }
        });
    }

    @Override
    public void onPlay() {
        if (mDone) return;
        fire(mStarted ? AdEvent.AdEventType.RESUMED : AdEvent.AdEventType.STARTED);
        mStarted = true;
        setPlaying(true);
    }

    @Override
    public void onResume() {
        if (mDone) return;
        fire(AdEvent.AdEventType.RESUMED);
        setPlaying(true);
    }

    @Override
    public void onPause() {
        if (mDone) return;
        setPlaying(false);
        fire(AdEvent.AdEventType.PAUSED);
    }

    @Override
    public void onEnded() {
        if (mDone) return;
        setPlaying(false);
        fire(AdEvent.AdEventType.COMPLETED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    @Override
    public void onError() {
        if (mDone) return;
        mDone = true;
        setPlaying(false);
        AdErrorEvent event = new AdErrorEvent(new AdError("The video of the ad could not be played"));
        for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(mErrorListeners)) {
            listener.onAdError(event);
        }
    }

    private void setPlaying(boolean playing) {
        mPlaying = playing;
        mHandler.removeCallbacks(mProgressPoll);
        if (playing) {
            mHandler.post(mProgressPoll);
        }
    }

    private void pollProgress() {
        if (mDone || !mPlaying) return;
        VideoProgressUpdate progress = mPlayer.getAdProgress();
        float duration = progress.getDuration();
        while (duration > 0 && mQuartiles < QUARTILES.length
                && progress.getCurrentTime() >= duration * (mQuartiles + 1) / 4) {
            fire(QUARTILES[mQuartiles++]);
        }
        mHandler.postDelayed(mProgressPoll, PROGRESS_POLL_MS);
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(mEventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
