/*
 * Tests the video frames of the staged campaign: playback start with its trackers, moving on or
 * closing when the video completes, starting once prepared after a pause, and the error frame. The
 * video view is found inside the top frame. Its listeners are taken from the Robolectric shadow
 * and called by hand, because the shadow does not play media.
 */
package com.greedygame.android.core.campaign.uii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.uii.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class UiiVideoFrameTest extends UiiTestBase {

  static VideoView video(GGUiiActivity uii) {
    return find(shown(uii).getView(), VideoView.class);
  }

  @Test public void finishedVideoGoesToTheNextFrameOrCloses() throws Exception {
    GGUiiActivity uii = showUii("video");
    VideoView video = video(uii);
    assertEquals(server.base() + "/video/ad.mp4", shadowOf(video).getVideoPath());
    assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    awaitHits("/tracker/v-start", 1);
    // The impression tracker has fired exactly once by the time the start tracker arrives.
    assertEquals(1, hits("/tracker/v-impression").size());

    // Completing v1 follows its next to the end page frame, and the window stays open.
    shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
    assertTrue(shown(uii) instanceof WebFragment);
    assertEquals(1, awaitHits("/tracker/v-complete", 1).size());
    assertFalse(uii.isFinishing());

    // last's only frame has no next, so its completion closes the window.
    GGUiiActivity last = showUii("last");
    shadowOf(video(last)).getOnCompletionListener().onCompletion(new MediaPlayer());
    assertTrue(last.isFinishing());
  }

  @Test public void videoPausedWhilePreparingStartsOnceResumed() throws Exception {
    GGUiiActivity uii = showUii("video");
    Fragment frame = shown(uii);
    // Pause and resume happen before the player is prepared; the later onPrepared must still start
    // playback.
    frame.onPause();
    frame.onResume();
    // An array, so the anonymous player can record the call.
    final boolean[] started = {false};
    shadowOf(video(uii)).getOnPreparedListener().onPrepared(new MediaPlayer() {
      @Override public void start() {
        started[0] = true;
      }
    });
    assertTrue(started[0]);
  }

  @Test public void videoErrorShowsTheErrorFrame() throws Exception {
    GGUiiActivity uii = showUii("video");
    VideoView video = video(uii);
    MediaPlayer.OnErrorListener errors = shadowOf(video).getOnErrorListener();

    // This error code leaves the frame without a text view, so no error frame is shown.
    errors.onError(new MediaPlayer(), -38, 0);
    assertNull(find(shown(uii).getView(), TextView.class));

    // MEDIA_ERROR_UNKNOWN swaps in the error frame with the gg_video_error text, fires the error
    // tracker once and keeps the window open.
    errors.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    TextView notice = find(shown(uii).getView(), TextView.class);
    assertEquals(app.getString(R.string.gg_video_error), notice.getText().toString());
    assertEquals(1, awaitHits("/tracker/v-error", 1).size());
    assertFalse(uii.isFinishing());
  }
}
