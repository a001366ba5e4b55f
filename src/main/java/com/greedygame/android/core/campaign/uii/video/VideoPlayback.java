/*
 * Adapts a VideoPlayer to the IMA VideoAdPlayer interface so the IMA SDK can drive playback. IMA
 * commands (load, play, pause, resume, stop) are forwarded to the player, and player callbacks are
 * fanned out to every VideoAdPlayerCallback the SDK has registered. init() creates the adapter and
 * hooks the player listener. Until it runs, getVideoAdPlayer() returns null. The callback list is
 * the state shared between the adapter's add/remove methods and the fan-out loops in the player
 * listener.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoPlayback class is used to provide instance of {@link VideoAdPlayer} to the SDK via ImaSdkFactory.
 * This acts as an interface to communicate with video player.
 */

class VideoPlayback {

    private static final String TAG = "VidPlyr";

    private VideoAdPlayer mVideoAdPlayer;
    /**
     * Filled by IMA through addCallback and read by every forwarding loop below. An ArrayList
     * keeps duplicates, so a callback added twice receives each event twice, and remove drops only
     * one occurrence.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
            new ArrayList<>();
    private ViewGroup mAdUiContainer;
    private VideoPlayer mVideoPlayer;

    VideoPlayback(VideoPlayer videoPlayer, ViewGroup adUiContainer) {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
    }

    ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    /**
     * Returns null until init() has run, because the adapter is only created there.
     */
    VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    /**
     * Must run before getVideoAdPlayer() is handed to IMA. It builds the adapter and registers the
     * player listener that feeds mAdCallbacks.
     */
    public void init() {
        mVideoAdPlayer = new VideoAdPlayer() {

            @Override
            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
                mAdCallbacks.add(callback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                    VideoProgressUpdate videoProgressUpdate;
                    // A duration of zero or less is reported as VIDEO_TIME_NOT_READY instead of a
                    // progress object with a zero or negative total.
                    if (mVideoPlayer.getDuration() <= 0) {
                        videoProgressUpdate = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    } else {
                        // Each IMA progress poll also calls mVideoPlayer.postEvents(), so how
                        // often that runs depends on how often IMA polls this method.
                        mVideoPlayer.postEvents();
                        videoProgressUpdate =
                                new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(),
                                        mVideoPlayer.getDuration());
                    }
                    return videoProgressUpdate;

            }

            @Override
            public void loadAd(String url) {
                mVideoPlayer.setVideoPath(url);
            }

            @Override
            public void pauseAd() {
                mVideoPlayer.pause();
            }

            @Override
            public void playAd() {
                mVideoPlayer.play();
            }

            @Override
            public void removeCallback(
                    VideoAdPlayer.VideoAdPlayerCallback callback) {
                mAdCallbacks.remove(callback);
            }

            @Override
            public void resumeAd() {
                // Resume reuses playAd, so the player receives the same play() call for a first
                // start and for a resume.
                playAd();
            }

            @Override
            public void stopAd() {
                mVideoPlayer.stopPlayback();
            }
        };
        mVideoPlayer.addPlayerCallback(new PlayerCallback() {
            @Override
            public void onCompleted() {
                // Alert an EVENT_ENDED event to all registered SDK callbacks.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onEnded();
                }
            }

            // Seek, played-duration and skip events from the player are not forwarded to IMA
            // callbacks.
            @Override
            public void onSeek() {
                // Do Nothing
            }

            @Override
            public void playDuration(int videoPlayedDuration) {
                // Do Nothing
            }

            @Override
            public void onError() {
                // Player errors are reported to every registered IMA callback, in registration
                // order.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onError();
                }
            }

            @Override
            public void onSkip() {
                //Do Nothing
            }

            @Override
            public void onPause() {
                // Pause, play and resume are forwarded one-to-one to the matching IMA callback
                // methods.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPause();
                }
            }

            @Override
            public void onPlay() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPlay();
                }

            }

            @Override
            public void onResume() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onResume();
                }
            }
        });
    }
}
