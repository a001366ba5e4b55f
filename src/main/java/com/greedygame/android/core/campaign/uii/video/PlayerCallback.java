/*
 * Playback events that a VideoPlayer sends to every callback it holds.
 */
package com.greedygame.android.core.campaign.uii.video;

/**
 * Playback events of a {@link VideoPlayer}, delivered to every callback it holds.
 */
interface PlayerCallback {

    void onPlay();

    void onCompleted();

    void onError();

    void onSeek();

    void onPause();

    void onSkip();

    void onResume();

    /**
     * @param videoPlayedDuration position of the playback in whole seconds
     */
    void playDuration(int videoPlayedDuration);
}
