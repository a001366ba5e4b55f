/*
 * Shows one video frame of a UII inside the hosting activity. getChildFragmentViews reads the
 * frame configuration and unit id from the fragment arguments, builds a VideoFrame and registers a
 * PlayerCallback on its video view; onDestroy removes that callback again. Completion or skip
 * moves to the configured next frame or finishes the activity, and onPause and onResume save and
 * restore the playback position.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.uii.BaseFragment;
import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.logger.Logger;

@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment {

	private static final String TAG = "VidFgmt";

	private String mUnitId;
	private UiiVideoView mVideoView;
	private VideoFrame mVideoFrame;
	private FrameConfiguration mFrameConfiguration;
    private int mSavedVideoPosition;

	@Override
	public View getChildFragmentViews() {

		Bundle arguments = getArguments();
		// The arguments are expected to hold a FrameConfiguration under frames and the unit id
		// under id.
		mFrameConfiguration = (FrameConfiguration)arguments.getSerializable("frames");
		mUnitId = arguments.getString("id");
		mVideoFrame = new VideoFrame(getActivity(), mFrameConfiguration);
		mVideoView = mVideoFrame.getVideoView();
		ViewHelper.generateViewId(mVideoFrame);

		mVideoView.addPlayerCallback(mPlayerCallback);

		return mVideoFrame;
	}

	private void changeOpacity() {


        // The same color is applied to the frame and to the video view, and it is applied again on
        // every resume.
        int frameBackgroundColor = DisplayHelper.getOpacityHexColor(
                DisplayHelper.getFrameBorderOpacity(mFrameConfiguration.getStyle().getOpacity()));

        mVideoFrame.setBackgroundColor(frameBackgroundColor);
        mVideoView.setBackgroundColor(frameBackgroundColor);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		mVideoView.removePlayerCallback(mPlayerCallback);
	}

	private PlayerCallback mPlayerCallback = new PlayerCallback() {

        @Override
        public void onPlay() {

        }

		@Override
		public void onCompleted() {
			onActionCompleted();
		}

		@Override
		public void onError() {
			// The error layout is inflated only while the fragment is attached, because inflating
			// needs the activity; it is added on top of the frame and fills it.
			if (getActivity() != null) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.gg_error_frame, null);
				mVideoFrame.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}

		@Override
		public void onSeek() {

		}

		@Override
		public void onPause() {

		}

		@Override
		public void onSkip() {
			onActionCompleted();
		}

		@Override
		public void onResume() {

		}

		/**
		 * @param videoPlayedDuration Video played duration in seconds.
		 */
		@Override
		public void playDuration(int videoPlayedDuration) {
		}
	};

	private void onActionCompleted() {
		Logger.d(TAG, "Video completed with onActionCompleted call");

        // A null or empty next id finishes the activity. Otherwise UiiManager looks the id up in
        // the unit's frame list, and whatever it returns, including null when no frame has that
        // id, is passed to changeFrame.
        String nextFrameId = mFrameConfiguration.getNext();
		if (!TextUtils.isEmpty(nextFrameId)) {

			FrameConfiguration configuration = UiiManager.getInstance().getNextFrameConfiguration(mUnitId, nextFrameId);
			if (getActivity() != null)
			((GGUiiActivity)getActivity()).changeFrame(configuration);

		}else {
			getActivity().finish();
		}
	}

    @Override
    public void onPause() {
        super.onPause();

        // Save video position for resume
        if (mVideoView != null) {
            // Pausing first sets the view's pause flag, so a prepare or seek that completes in the
            // background does not start playback.
            mVideoView.pause();
            // The saved position is in milliseconds and is handed to seekTo in onResume.
            mSavedVideoPosition = mVideoView.getCurrentPosition();
			Logger.d(TAG, "Video paused at "+mSavedVideoPosition);
        }
    }

	@Override
    public void onResume() {
        super.onResume();

        changeOpacity();

        // resume video at the respective position. The seek also clears the pause, so a video
        // paused while preparing or at 0 still starts.
        if (mVideoView != null) {
            mVideoView.seekTo(mSavedVideoPosition);
			Logger.d(TAG, "Video seek to "+mSavedVideoPosition);
        }
    }

}
