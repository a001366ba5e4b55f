package com.greedygame.android.core.campaign.uii.video;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.Gravity;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.utilities.ResourceUtils;
import com.greedygame.android.core.utilities.SizeBoundArrayList;

import java.util.HashSet;

/**
 * {@link VideoFrame} handles the {@link UiiVideoView} layout and loads the {@link UiiVideoView}
 * for the provided video-url. It also handles the remaining layout which will be present along with
 * the video. And it also implements the {@link PlayerCallback} interface to receive the
 * video callbacks from the respective {@link UiiVideoView} and react according to it.
 *
 *  <p> After initializing the layout, {@link VideoPlayerController} will be responsible for
 *  the initializing of the {@link UiiVideoView}
 *
 *  @see UiiVideoView#seekTo(int)
 *  @see UiiVideoView#start()
 *  @see UiiVideoView#pause()
 *
 *  @see VideoPlayerController
 *
 *  @see PlayerCallback
 *  @see PlayerCallback#playDuration(int)
 *  @see PlayerCallback#onCompleted()
 *  @see PlayerCallback#onError()
 *
 *  @see UiiVideoView#addPlayerCallback(PlayerCallback)
 *
 */
@SuppressLint("ViewConstructor")
final class VideoFrame extends RelativeLayout implements PlayerCallback{

	private FrameConfiguration mFrameConfiguration;
	private UiiVideoView mVideoView;
	private ProgressBar mBufferProgress, mVideoProgress;
    /**
     * mPreviousPosition starts at 0 and holds the position from the previous playDuration call,
     * in ms.
     */
    private int mBackgroundColor,mPreviousPosition;
    /**
     * Recent playback positions in ms; a repeated position means playback is not advancing.
     */
    private SizeBoundArrayList<Integer> mRecentPositions = new SizeBoundArrayList<>();

	public static final float INTERPOLATOR_DEGREE = 1f;
	static public String PROGRESS_PROPERTY_NAME = "progress";
	public static final int PROGRESS_ANIMATION_DURATION = 50;

	VideoFrame(Context context,  FrameConfiguration configuration) {
		super(context);
        mFrameConfiguration = configuration;
		init();
	}

	private void init() {
		setClickable(true);

        addVideoViewProperties();
        addBufferProgress();
        addVideoProgress();

        // Computed once; painted over the video while it is buffering.
        mBackgroundColor = DisplayHelper.getOpacityHexColor(DisplayHelper.getFrameBorderOpacity(
                mFrameConfiguration.getStyle().getOpacity()));

        // Initiate the Video requester
        VideoPlayerController videoPlayerController =
                new VideoPlayerController(getContext(), mVideoView, this, mFrameConfiguration);
        // Must come after the views are built, because the controller receives mVideoView and this
        // frame.
        videoPlayerController.requestAds(mFrameConfiguration.getUrl());
	}

    /**
     * To add video-view with its properties
     */
    private void addVideoViewProperties() {
        // Initiate the VideoView
        mVideoView = new UiiVideoView(getContext());

        LayoutParams videoLayoutParam = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoLayoutParam.addRule(ALIGN_PARENT_BOTTOM);
        videoLayoutParam.addRule(ALIGN_PARENT_TOP);
        videoLayoutParam.addRule(ALIGN_PARENT_RIGHT);
        videoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        mVideoView.setLayoutParams(videoLayoutParam);
        ViewHelper.addViewSafe(mVideoView, VideoFrame.this);
        // The frame listens to its own video to drive both progress bars.
        mVideoView.addPlayerCallback(VideoFrame.this);
    }

	/**
	 * To add the buffer property drawable to the frame
	 */
	private void addBufferProgress() {
		mBufferProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
		mBufferProgress.setIndeterminate(true);
		int progressBarSize = getContext().getResources().getDimensionPixelSize(R.dimen.gg_buffer_progress_size);
		LayoutParams progressLayParam = new LayoutParams(progressBarSize, progressBarSize);
		progressLayParam.addRule(CENTER_IN_PARENT);
		mBufferProgress.setLayoutParams(progressLayParam);
        ViewHelper.addViewSafe(mBufferProgress, VideoFrame.this);
	}

	/**
	 * Method to add video progress
	 */
	private void addVideoProgress() {
		mVideoProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal
		);
		// Zero radii give square corners. The ClipDrawable reveals the bar from the left in
		// proportion to progress.
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(
				new float[] {0, 0, 0, 0, 0, 0, 0, 0},
				null,
				null));
		int color = ResourceUtils.getColor(getContext(), R.color.gg_red_color);
		drawable.getPaint().setColor(color);
		ClipDrawable progress = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		mVideoProgress.setProgressDrawable(progress);
		// setBackground exists from API 16; older versions need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mVideoProgress.setBackground(ResourceUtils.getDrawable(getContext(), android.R.drawable.progress_horizontal));
		}else {
			mVideoProgress.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(),
					android.R.drawable.progress_horizontal));
		}
		int videoProgressHeight = getResources().getDimensionPixelSize(R.dimen.gg_video_progress_height);
		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,videoProgressHeight);
		layoutParam.addRule(ALIGN_PARENT_BOTTOM);
		mVideoProgress.setLayoutParams(layoutParam);
        ViewHelper.addViewSafe(mVideoProgress, VideoFrame.this);
		// Hidden until playDuration first reports at least one whole second.
		mVideoProgress.setVisibility(GONE);
	}

	/**
	 * To return the VideoView used in the frame
	 * @return {@link UiiVideoView}
	 */
	UiiVideoView getVideoView () {
		return mVideoView;
	}

	/**
	 * Callback method when the video is completed. The video progress is filled and the buffer
	 * progress is hidden here
	 */
	@Override
	public void onCompleted() {
		// Fills the bar, since max was set to the same duration in ms.
		mVideoProgress.setProgress(mVideoView.getDuration());
		mBufferProgress.setVisibility(GONE);
	}

	@Override
	public void onError() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onPlay() {

	}

	@Override
	public void onResume() {

		mBufferProgress.setVisibility(GONE);
	}

	@Override
	public void onSeek() {

	}

	@Override
	public void onSkip() {

	}

	/**
	 * Updates the video progress and the buffer-progress state
	 * @param videoPlayedDuration Video played duration in seconds.
	 */
	@Override
	public void playDuration(int videoPlayedDuration) {


		// Show the video progress once the video has started playing.
		if (mVideoProgress.getVisibility() == GONE && videoPlayedDuration > 0) {
			mVideoProgress.setVisibility(VISIBLE);
		}

		// Max and progress are both in ms, although videoPlayedDuration is in seconds. For
		// example, 65000 of 120000 shows just over half.
		mVideoProgress.setMax(mVideoView.getDuration());

		// Animating the progress bar
		ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mVideoProgress, PROGRESS_PROPERTY_NAME,
				mVideoView.getCurrentPosition());
		objectAnimator.setDuration(PROGRESS_ANIMATION_DURATION);
		objectAnimator.setInterpolator(new DecelerateInterpolator(INTERPOLATOR_DEGREE));
		objectAnimator.start();

		int currentPosition = mVideoView.getCurrentPosition();
        mRecentPositions.add(currentPosition);

        // One distinct value means every recent sample is equal, i.e. stalled. For example, [3000,
        // 3000, 3000] gives size 1. The very first sample also gives size 1, so the spinner shows
        // on the first call.
        HashSet<Integer> distinctPositions = new HashSet<>(mRecentPositions);

        // Show the buffer-progress while the position is not advancing
        if (distinctPositions.size() == 1 || currentPosition < mPreviousPosition) {
            mVideoView.setBackgroundColor(mBackgroundColor);
            mBufferProgress.setVisibility(VISIBLE);
        } else {
            mBufferProgress.setVisibility(GONE);
            // Transparent lets the video show through once it advances again.
            mVideoView.setBackgroundColor(Color.TRANSPARENT);
        }

        mPreviousPosition = currentPosition;
	}
}
