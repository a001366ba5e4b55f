/*
 * Callbacks through which a banner view reports load, no-fill, error, click, finish and close
 * events to its host.
 */
package com.bravotra.sdk.bannerads;

import android.view.View;

/**
 * Interface to the Banner Ad View.
 */
public interface BannerListener {

    public void onBannerLoaded(View banner);

    public void onNoFill(View banner);

    public void onBannerError(View banner, Exception exception);

    public void onBannerClicked(View banner);

    public void onBannerFinished();

    public void onBannerClosed(View banner);
}
