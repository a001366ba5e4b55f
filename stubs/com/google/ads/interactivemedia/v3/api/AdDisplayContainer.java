// Stand-in for the Google IMA SDK's display container: the player that plays the ad.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

    private VideoAdPlayer mPlayer;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    /**
     * Where IMA would draw its own ad controls; the stand-in draws none.
     */
    public void setAdContainer(ViewGroup adContainer) {
    }

    VideoAdPlayer getPlayer() {
        return mPlayer;
    }
}
