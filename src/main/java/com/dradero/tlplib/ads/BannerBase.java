/*
 * Shared base for ad SDK banners. The constructor builds the SDK view on the UI thread, waits for
 * that to finish, and attaches the view to the activity's content at a fixed dp size. load,
 * destroy and setVisibility each send their work to the UI thread. Subclasses supply the SDK's own
 * load call and may add steps before detaching.
 */
package com.dradero.tlplib.ads;

import android.app.Activity;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.tlplib.fns.Fn1;

import java.util.concurrent.CountDownLatch;

/**
 * A banner view of an ad SDK, placed at the bottom centre of the activity's content. The view is
 * built by the factory on the UI thread and is there when the constructor returns.
 */
public abstract class BannerBase<T extends View> {
  protected final Activity activity;
  /**
   * Set inside the constructor's UI-thread task; the wait makes sure it is assigned before the
   * constructor goes on.
   */
  protected T banner;

  protected abstract String TAG();
  protected abstract void loadRunsOnUiThread();

  protected void beforeDestroyRunsOnUiThread() {
    // Detaching from the parent takes the banner off screen; subclasses that override this should
    // still call it.
    ViewGroup parent = (ViewGroup) banner.getParent();
    if (parent != null) parent.removeView(banner);
  }

  public BannerBase(
      final Activity activity, boolean autoLoad, final BannerMode mode, final Fn1<T> factory
  ) {
    this.activity = activity;
    runOnUiThreadAndWait(new Runnable() {
      @Override public void run() {
        banner = factory.run();
        // mode has to be a FixedSize, because any other BannerMode fails this cast.
        BannerMode.FixedSize size = (BannerMode.FixedSize) mode;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            dpToPx(size.width), dpToPx(size.height), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        );
        // Added on top of the existing content, not inside the activity's layout.
        activity.addContentView(banner, params);
      }
    });
    // The load is queued only after the view is attached, because the UI-thread task above has
    // already finished.
    if (autoLoad) load();
  }

  public void load() {
    // runOnUiThread runs at once when the caller is already on the UI thread, and otherwise queues
    // the work.
    activity.runOnUiThread(new Runnable() {
      @Override public void run() { loadRunsOnUiThread(); }
    });
  }

  public void destroy() {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() { beforeDestroyRunsOnUiThread(); }
    });
  }

  public void setVisibility(final boolean visible) {
    activity.runOnUiThread(new Runnable() {
      @Override public void run() { banner.setVisibility(visible ? View.VISIBLE : View.GONE); }
    });
  }

  private int dpToPx(int dp) {
    // Example: 320 by 50 dp on a screen with density 2.0 gives 640 by 100 px; fractions are
    // truncated by the int cast.
    return (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics()
    );
  }

  private void runOnUiThreadAndWait(final Runnable r) {
    // On the main thread the task runs directly, since waiting here would block the very thread
    // that has to run it.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      r.run();
      return;
    }
    final CountDownLatch done = new CountDownLatch(1);
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        // The countDown in finally releases the waiting thread even if the task throws.
        try { r.run(); } finally { done.countDown(); }
      }
    });
    try {
      done.await();
    } catch (InterruptedException e) {
      // The interrupt flag is set again so callers can still see the interruption.
      Thread.currentThread().interrupt();
    }
  }
}
