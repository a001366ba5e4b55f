/*
 * Wraps the platform VideoView so playback events reach a list of PlayerCallback listeners, while
 * it tracks its own PlaybackState and a pause flag. init installs completion, error and prepared
 * listeners through super, and the public completion and error setters are overridden to do
 * nothing, so those listeners stay in place. Once the media is prepared, a seek-complete listener
 * restarts playback unless the view is paused, then reports onSeek after a delay. start compares
 * the old state with PLAYING to choose between onPlay and onResume, so callers should go through
 * start, pause and stopPlayback rather than the player itself.
 */
package com.greedygame.android.core.campaign.uii.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.greedygame.android.core.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link UiiVideoView} extends the {@link VideoView} to provide more control over the VideoPlayback
 * and retrieve Video callbacks from it. It implements the {@link VideoPlayer} interface methods
 * for more control over the VideoView.
 *
 * <p>With the help of {@link PlayerCallback} it provides callbacks like
 * {@link PlayerCallback#onSeek()},
 * {@link PlayerCallback#onPause()},
 * {@link PlayerCallback#onResume()},
 * {@link PlayerCallback#onCompleted()} and,
 * {@link PlayerCallback#onSkip()}
 *
 * <p>{@link UiiVideoView} provides methods like
 * {@link #addPlayerCallback(PlayerCallback)},
 * {@link #removePlayerCallback(PlayerCallback)} to add and remove callbacks
 *
 * <p> For playing the video use either {@link #play()} or {@link #start()} and for pausing
 * the video use {@link #pause()}
 * */
@SuppressLint("ViewConstructor")
final class UiiVideoView extends VideoView implements VideoPlayer {

	/**
	 * Listeners kept in the order they were added; addPlayerCallback rejects duplicates, so each
	 * listener is notified once per event.
	 */
	private final List<PlayerCallback> mVideoPlayerCallbacks;
	private PlaybackState mPlaybackState;
    /**
     * Set by pause and cleared by seekTo; the prepared and seek-complete listeners read it to
     * decide whether to start the player.
     */
    private boolean isPaused;

	/**
	 * Divisor that turns millisecond positions into whole seconds for playDuration.
	 */
	public static final int MILLIS_TO_SECONDS = 1000;
	/**
	 * Delay in milliseconds between restarting after a seek and reporting onSeek.
	 */
	public final int SEEK_LISTENER_DELAY = 500;
	private static final String TAG = "UiVView";

	private static final int MEDIA_PLAYER_NOT_FOUND_EXCEPTION = -38;

	private enum PlaybackState {INITIALIZED, STOPPED, PAUSED, PLAYING, COMPLETED}

	UiiVideoView(Context context) {
		super(context);
		mVideoPlayerCallbacks = new ArrayList<>();
		init();
	}

	private void init() {

		mPlaybackState = PlaybackState.INITIALIZED;

		// Reset the player on completion and notify the callbacks
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reset drops the finished media, and the surface holder is attached again so the
				// same view can show the next source. Marking the state COMPLETED makes the next
				// start report onPlay rather than onResume.
				mp.reset();
				mp.setDisplay(getHolder());
				mPlaybackState = PlaybackState.COMPLETED;
				for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
					videoCallback.onCompleted();
				}
			}
		});

		// On error of Video view, log the error, stop and notify the callbacks
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// Returning true marks the error as handled, so the platform does not go on to
				// call the completion listener. Every branch except the last one falls through to
				// STOPPED and onError.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {

					Logger.d(TAG, "[ERROR] Video stopped, Server DIED. Instantiate new media server instance.");
				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {

					Logger.d(TAG, "[ERROR] Video stopped, Unknown error");
				} else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
					Logger.d(TAG, "[ERROR] Video stopped, Media not supported.");
				} else if (what == MEDIA_PLAYER_NOT_FOUND_EXCEPTION) {
					// This code is only logged: the state stays as it was and no callback is told
					// of it.
					Logger.d(TAG, "[ERROR] Media player not available.");
					return true;
				}

				mPlaybackState = PlaybackState.STOPPED;

				for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
					videoCallback.onError();
				}

				return true;
			}
		});

		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Logger.d(TAG, "Video player prepared");

                // A pause that arrived while preparing wins, so the player stays idle until a
                // seekTo clears the flag.
                if (isPaused) {
					Logger.d(TAG, "VideoView paused before preparing. So not starting the MediaPlayer");
                }else {
                    mp.start();
                }

                // Attached only once the media is prepared, so seeks made before then do not go
                // through the restart path.
                mp.setOnSeekCompleteListener(mOnSeekCompleteListener);
			}
		});
	}

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener =
            new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {

            Logger.d(TAG, "Seek completed");

            if (isPaused) {

                Logger.d(TAG, "Video is currently paused. Video will not be played");
            } else {
                // This start reports onResume if the state was PAUSED, or onPlay if it was
                // INITIALIZED, STOPPED or COMPLETED.
                start();

                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A pause that came in during the wait is applied again, which fires
                        // onPause once more; onSeek is reported either way.
                        if (isPaused) {
                            Logger.d(TAG, "Video is paused after waiting for the delay");
                            pause();
                        }

                        for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {

                            // Invoke seek callback
                            videoCallback.onSeek();
                        }
                    }
                }, SEEK_LISTENER_DELAY);
            }
        }
    };

	@Override
	public synchronized void addPlayerCallback(PlayerCallback videoPlayerCallback) {
		Logger.d(TAG, "Added player callback");
		if (!this.mVideoPlayerCallbacks.contains(videoPlayerCallback)) {
			mVideoPlayerCallbacks.add(videoPlayerCallback);
		}
	}

	@Override
	public void error() {
		// Unlike the error listener, this stops playback first, which sets the state to STOPPED
		// before onError goes out.
		stopPlayback();

        for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
            videoCallback.onError();
        }
	}

	@Override
	public synchronized void pause() {
		super.pause();
		Logger.d(TAG, "Video paused");
		// Once set, a later prepare or seek completion leaves the player stopped until seekTo
		// clears the flag.
		isPaused = true;
		mPlaybackState = PlaybackState.PAUSED;
        for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
            videoCallback.onPause();
        }
	}

	@Override
	public void play() {
		start();
	}

	@Override
	public void postEvents() {
        for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
            // Integer division truncates: a position of 2500 ms is reported as 2 seconds.
            videoCallback.playDuration(getCurrentPosition()/MILLIS_TO_SECONDS);
        }
	}

	@Override
	public synchronized void removePlayerCallback(PlayerCallback videoPlayerCallback) {
		Logger.d(TAG, "Removed player callback");
		// removeAll with a one-item list drops every occurrence of the listener; a listener that
		// was never added is simply not found.
		List<PlayerCallback> videoPlayerCallbacks = new ArrayList<>();
		videoPlayerCallbacks.add(videoPlayerCallback);
		mVideoPlayerCallbacks.removeAll(videoPlayerCallbacks);
	}

	@Override
	public void seekTo(int milliseconds) {
		super.seekTo(milliseconds);
		Logger.d(TAG, "Video seekTo "+milliseconds);
        // Clearing the flag lets the seek-complete listener restart playback, so a seek is also
        // how a paused video resumes.
        isPaused = false;
	}

	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {

	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {

	}

	@Override
	public void setVideoPath(String path) {
		super.setVideoPath(path);
		Logger.d(TAG, "Video play path: "+path);
	}

	@Override
	public void setVideoURI(Uri uri) {
		super.setVideoURI(uri);
		Logger.d(TAG, "Video play uri: "+uri);
	}

	@Override
	public void skip() {

		for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
			videoCallback.onSkip();
		}
	}

	@Override
	public synchronized void start() {

		super.start();
		// The old state is read after super.start, and PLAYING is set before listeners run, so a
		// nested call to start only logs that the video is already playing.
		PlaybackState oldState = mPlaybackState;
		mPlaybackState = PlaybackState.PLAYING;

		switch (oldState) {
			case INITIALIZED:
					for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
						videoCallback.onPlay();
					}
				break;
			case PAUSED:
					for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
						videoCallback.onResume();
					}
				break;
			case COMPLETED:
			case STOPPED:
					for (PlayerCallback videoCallback : mVideoPlayerCallbacks) {
						videoCallback.onPlay();
					}
				break;
			case PLAYING:
				Logger.d(TAG, "Video already playing. start ignoring");
		}
	}

	@Override
	public void stopPlayback() {
		// No callback fires here; of the two stop paths, only error tells listeners.
		super.stopPlayback();
		Logger.d(TAG, "Video stop playback");
		mPlaybackState = PlaybackState.STOPPED;
	}
}
