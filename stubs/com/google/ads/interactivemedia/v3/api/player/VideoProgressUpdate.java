// Stand-in for the Google IMA SDK's progress report of a player: position and duration in seconds,
// both -1 while the media is not ready.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1000, -1000);

    private final float mCurrentTime;
    private final float mDuration;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        mCurrentTime = currentTimeMs / 1000f;
        mDuration = durationMs / 1000f;
    }

    public float getCurrentTime() {
        return mCurrentTime;
    }

    public float getDuration() {
        return mDuration;
    }
}
