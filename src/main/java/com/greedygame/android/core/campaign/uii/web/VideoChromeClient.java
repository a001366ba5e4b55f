/*
 * Chrome client that, when a page enters a full-screen custom view, pulls the focused VideoView
 * out of the supplied FrameLayout, registers itself for that video's completion and error events,
 * and starts playback; both events are only logged.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.greedygame.android.core.logger.Logger;

class VideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "VidChrC";

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.d(TAG, "Video completed");
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errorType, int errorCode) {
        Logger.d(TAG, "[ERROR] Video error type: " + errorType + " and additional error code: " + errorCode);
        // Returning false reports the error as unhandled, so MediaPlayer then calls onCompletion
        // as well, and the video is also logged as completed after the error.
        return false;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (view instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) view;
            if (frameLayout.getFocusedChild() instanceof VideoView) {
                VideoView videoView = (VideoView) frameLayout.getFocusedChild();
                frameLayout.removeView(videoView);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
                videoView.start();
            }
        }
    }
}
