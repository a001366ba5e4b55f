/*
 * Playback controls of the engagement video player. It broadcasts PlayerCallback events to the
 * callbacks that are added to it.
 */
package com.greedygame.android.core.campaign.uii.video;

/**
 * Controls of the engagement video player, used by {@link VideoPlayback} for IMA and by
 * {@link VideoPlayerController}. Positions and durations are in ms.
 */
interface VideoPlayer {

    /**
     * An added callback keeps getting events until it is removed.
     */
    void addPlayerCallback(PlayerCallback videoPlayerCallback);

    void removePlayerCallback(PlayerCallback videoPlayerCallback);

    void setVideoPath(String path);

    void play();

    void pause();

    void stopPlayback();

    /**
     * Stops the playback and reports {@link PlayerCallback#onError()}.
     */
    void error();

    /**
     * Reports {@link PlayerCallback#onSkip()}.
     */
    void skip();

    /**
     * Reports the current position through {@link PlayerCallback#playDuration(int)}.
     */
    void postEvents();

    int getDuration();

    int getCurrentPosition();
}
