/*
 * Base presenter for an ad view. init builds the view through createView, keeps it only weakly,
 * and binds the model through onBind only when a model is given and the view exists. The stored
 * listener then gates the rest: shouldShow and handleClick ask it whether an ad may show, and
 * notifyAdShown reports the weakly held view. Click outcomes go to the analytics manager from
 * ServiceLocator. Until init has bound a model, listener stays null, so these calls return false
 * or do nothing.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.private_.AdModel;
import com.nornera.android.ads.private_.ClickAction;
import com.nornera.android.ads.private_.ClickActionFactory;
import com.nornera.android.ads.private_.ServiceLocator;

import java.lang.ref.WeakReference;

public abstract class AdViewPresenter<T extends AdModel> {

    private WeakReference<View> adView;
    private PresenterListener listener;
    private T adModel;
    private PointF touchPoint;

    /**
     * Must run before the other methods, because it sets adView and touchPoint, which getContext
     * and handleClick read.
     */
    public void init(T adModel, PresenterListener listener) {
        // create a weak reference view to avoid leaking the attached context
        this.adView = new WeakReference<>(createView());

        this.touchPoint = new PointF(0, 0);

        // With a null model or a view already collected, the model and listener stay unset, which
        // leaves the presenter inert.
        if (adModel != null && this.adView.get() != null) {
            this.adModel = adModel;
            this.listener = listener;
            onBind(this.adModel);
        }
    }

    @Nullable
    protected Context getContext() {
        View view = adView.get();
        return view != null ? view.getContext() : null;
    }

    public void onResume() {

    }

    public void onPause() {
    }

    public T getAdModel() {
        return adModel;
    }

    protected abstract View createView();

    protected abstract void onBind(@NonNull T adModel);

    public abstract boolean acceptsPlacement(String placement);

    protected boolean handleClick(AdModel adModel, final AdClickParams params) {

        if (listener == null) {
            return false;
        }

        final boolean isInternal = listener.isInternalLink();
        final ClickAction clickAction = ClickActionFactory.create(adModel, params);

        // Parsed as isInternal || (canShowAd && isAvailable). For example, an external link whose
        // listener allows the ad but whose action is unavailable fails here, is tracked as an
        // unsuccessful click and returns false.
        if (isInternal || listener.canShowAd(adModel) && clickAction.isAvailable(getContext())) {

            // Internal links skip opening the ad activity but still count as handled clicks.
            if (!isInternal) {
                AdActivity.startActivity(getContext(), clickAction.getActivityExtra());
            }

            if (listener != null) {
                listener.onAdClicked();

                if (touchPoint != null) {
                    ServiceLocator.getAnalyticsManager().trackClick(adModel, touchPoint, true, params.getClickSource(), params.getClickTarget(), System.currentTimeMillis());
                }
            }

            return true;
        }

        if (touchPoint != null) {
            ServiceLocator.getAnalyticsManager().trackClick(adModel, touchPoint, false, params.getClickSource(), params.getClickTarget(), System.currentTimeMillis());
        }

        return false;
    }

    protected boolean shouldShow(AdModel adModel) {
        if (listener == null) {
            return false;
        }

        return listener.canShowAd(adModel);
    }

    protected void notifyAdShown(AdModel adModel) {
        if (listener != null) {
            // The listener gets the view that init bound and that adView holds.
            listener.onAdShown(adModel, adView.get());
        }
    }

    public static abstract class PresenterListener {
        public void onAdShown(AdModel adModel, View view) {
        }

        public void onAdClicked() {
        }

        public boolean canShowAd(AdModel adModel) {
            return false;
        }

        public boolean isInternalLink() {
            return false;
        }
    }

}
