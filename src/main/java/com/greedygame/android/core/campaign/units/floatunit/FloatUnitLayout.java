/*
 * Shows one float unit's creative from a local file in a full-size GifImageView child; the view
 * shrinks while pressed and opens the engagement window through UiiManager on click.
 * FloatUnitManager creates it with a unit id, passes the creative path to configureWith and then
 * calls show. show renders at most once, until remove drops the child view and resets isRendered.
 * The display listener hears of every show call that passes the already-rendered check and does
 * not fail to decode, including calls where the path or id is missing.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.uii.UiiManager;
import com.greedygame.android.core.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The only constructor takes a unit id besides the context, so the view cannot be inflated from
 * XML.
 */
@SuppressLint("ViewConstructor")
public class FloatUnitLayout extends FrameLayout implements IFloatUnit {

    private static final String TAG = "FltLayt";
    /**
     * Set only after a successful decode in show and cleared in remove; while it is true, show
     * returns at once.
     */
    private AtomicBoolean isRendered = new AtomicBoolean(false);
    private String mUnitId;
    private String mLocalPath;
    private onDisplayListener mOnDisplayListener;
    private GifImageView mFloatView;

    /**
     * Keeps scale-down and scale-up paired. A repeated ACTION_DOWN does not restart the shrink,
     * and ACTION_UP or ACTION_CANCEL animates only after a DOWN.
     */
    private boolean isPressed;

    /* Handles all Click callbacks */
    private View.OnClickListener onBannerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the current mUnitId, which is null after remove.
            Logger.d(TAG, "FloatUnit " + mUnitId + " is trying to open engagement window");
            UiiManager.getInstance().launchUII(mUnitId);
        }
    };

    /* Handle all touch callbacks */
    private final OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isPressed) {
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.gg_scale_down);
                        // Fill-after holds the shrunken size once the animation ends, until
                        // ACTION_UP or ACTION_CANCEL clears it.
                        anim.setFillAfter(true);
                        startAnimation(anim);
                        isPressed = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isPressed) {
                        // Drops the held shrink before the grow animation starts from it.
                        clearAnimation();
                        Animation zoomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.gg_scale_up);
                        zoomAnim.setFillAfter(true);
                        startAnimation(zoomAnim);
                        isPressed = false;
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the view's own handling, so the click listener
            // still fires alongside the animations.
            return false;
        }
    };

    /**
     * Package-private; instances come from FloatUnitManager.create and FloatUnitManager.show.
     */
    FloatUnitLayout(Context context, String unitId) {
        super(context);
        this.mUnitId = unitId;
    }

    void configureWith(String localPath) {
        // An empty path is ignored and the earlier path kept, so a later show can still render
        // from it.
        if (TextUtils.isEmpty(localPath)) {
            Logger.d(TAG, "FloatUnit configure called with null path");
            return;
        }
        mLocalPath = localPath;
    }

    @Override
    public void fetchFloatUnit(String path) {
        show();
    }

    public String getUnitId() {
        return mUnitId;
    }

    @Override
    public void remove() {
        // With the id cleared, a later show takes the error branch; the local path itself is kept.
        mUnitId = null;
        if (mFloatView != null) {
            removeView(mFloatView);
            mFloatView.clear();
            mFloatView = null;
        }

        isRendered.set(false);
    }

    @Override
    public void removeCurrentFloatUnit() {
        remove();
    }

    void setDisplayListener(onDisplayListener displayListener) {
        mOnDisplayListener = displayListener;
    }

    @Override
    public void show() {

        if (isRendered.get()) {
            Logger.d(TAG, "FloatUnit " + mUnitId + " already rendered");
            return;
        }

        // Also taken after remove, because mUnitId is then null; the listener below is still
        // called, with that null id.
        if (TextUtils.isEmpty(mLocalPath) ||
                TextUtils.isEmpty(mUnitId)) {

            Logger.d(TAG, "[ERROR] Creative for FloatUnit " + mUnitId + " not found");
        } else {

            Logger.d(TAG, "Float Ad has new a unitId: " + mUnitId);

            // A new child is made on each rendering attempt; remove or a failed decode is what
            // takes the old one away.
            mFloatView = new GifImageView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            addView(mFloatView, params);

            // On a failed decode, the view is taken off again, the listener is not notified and
            // isRendered stays false.
            if (!mFloatView.setFromFile(mLocalPath)) {
                Logger.d(TAG, "[ERROR] FloatUnit " + mUnitId + " not able to render. aborting");
                removeView(mFloatView);
                mFloatView = null;
                return;
            }

            isRendered.set(true);

            mFloatView.setOnTouchListener(mOnTouchListener);
            mFloatView.setOnClickListener(onBannerClick);
        }

        if (mOnDisplayListener != null) {
            mOnDisplayListener.onDisplay(mUnitId);
        }
    }

    public interface onDisplayListener {
        /**
         * @param unitId id of the unit for which display was attempted
         */
        void onDisplay(String unitId);

    }


}
