/*
 * Loads one interstitial ad per loadAd through the shared loader executor and keeps it in a field
 * until show consumes it. show clears the field, tags the AdActivity intent with a random screen
 * id, and registers an app-wide lifecycle observer that reacts only to the activity carrying that
 * id. The observer registers the impression on first creation, reports pauses that are not
 * finishing as leaving the app, and unregisters itself when that activity finishes.
 */
package com.nornera.android.ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdLoadResult;
import com.nornera.android.ads.core.AdRequestLoader;
import com.nornera.android.ads.core.AdsModules;
import com.nornera.android.ads.notification.NotificationAdFragment;
import com.nornera.android.ads.notification.NotificationAdParser;
import com.nornera.android.ads.private_.AdLoaderRequest;
import com.nornera.android.ads.private_.AdRegistrationManager;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.ads.private_.ServiceLocator;

import java.util.UUID;

/**
 * A full-screen ad: loaded first (onAdReady or onAdError), then shown once in AdActivity
 * (onAdOpened, and onAdClosed when its screen closes). The screen going to the background while
 * it stays open means the ad was opened in another app (onAdLeftApplication).
 */
public class InterstitialAd {

    private static final String screenExtraKey = "com.nornera.android.ads.interstitial.InterstitialAd#SCREEN";

    private final Context context;
    private InterstitialAdListener listener;
    /**
     * The ad waiting for show: set by the loader callback, which runs on the main thread, and
     * cleared by show, so each loaded ad is shown at most once.
     */
    private NotificationAd ad;

    public InterstitialAd(Context context) {
        this.context = context;
        // Started here so that loadAd can test isEnabled right away.
        AdsModules.sdkModule.start(context);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // A disabled module fails right away as INVALID_REQUEST, on the calling thread.
        if (!AdsModules.sdkModule.isEnabled()) {
            onAdError(AdError.INVALID_REQUEST);
            return;
        }
        ServiceLocator.getAdLoaderExecutor().execute(new AdRequestLoader<AdLoadResult>(context,
                new AdLoaderRequest(AdType.INTERSTITIAL, request, 25), new NotificationAdParser()) {
            @Override
            public void onSuccess(AdLoadResult result) {
                // A new result replaces any ad not yet shown, and a no-fill result clears it.
                ad = result.getAd();
                if (ad == null) {
                    onAdError(AdError.NO_FILL);
                } else if (listener != null) {
                    listener.onAdReady(InterstitialAd.this);
                }
            }

            @Override
            public void onError(AdError error) {
                onAdError(error);
            }
        });
    }

    /**
     * Shows the loaded ad; does nothing when none is loaded.
     */
    public void show() {
        if (ad == null) {
            return;
        }
        // The ad moves to a local and the field is cleared before launching, so a second show does
        // nothing until another load succeeds.
        final NotificationAd shown = ad;
        ad = null;
        // A random id per show tells this screen apart from any other AdActivity, including those
        // started by other InterstitialAd objects.
        final String screen = UUID.randomUUID().toString();
        // The application context receives lifecycle callbacks for every activity of the app, not
        // only those the caller's context starts.
        final Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean isScreen(Activity activity) {
                // Matches the extra written into the intent below; an AdActivity without it gives
                // null and never matches.
                return activity instanceof AdActivity && screen.equals(activity.getIntent().getStringExtra(screenExtraKey));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // savedInstanceState is null only on a first creation, so a recreation, such as
                // after a rotation, does not register or report the opening again.
                if (isScreen(activity) && savedInstanceState == null) {
                    new AdRegistrationManager(shown).register(activity);
                    if (listener != null) {
                        listener.onAdOpened(InterstitialAd.this);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // isFinishing separates a close, handled in onActivityDestroyed, from the screen
                // being covered; every such pause counts, so this can fire more than once per
                // show.
                if (isScreen(activity) && !activity.isFinishing() && listener != null) {
                    listener.onAdLeftApplication(InterstitialAd.this);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // isFinishing is false when the activity is destroyed for a configuration change,
                // so the observer stays through a recreation; it removes itself before calling
                // onAdClosed.
                if (isScreen(activity) && activity.isFinishing()) {
                    application.unregisterActivityLifecycleCallbacks(this);
                    if (listener != null) {
                        listener.onAdClosed(InterstitialAd.this);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // The observer is registered before the launch, so it is in place before AdActivity can be
        // created.
        Bundle extras = NotificationAdFragment.createDisplayRequest(shown).build();
        extras.putString(screenExtraKey, screen);
        AdActivity.startActivity(context, extras);
    }

    private void onAdError(AdError error) {
        if (listener != null) {
            listener.onAdError(this, error);
        }
    }

}
