/*
 * Shows ads in a web view that fills this frame layout, and holds back ad requests until four init
 * tasks have reported to initTasks: the page's script load, the first layout, the advertising id
 * lookup and the location lookup. Every report reaches initTasks on the main thread. When
 * initTasks calls onDone, ready is set and any load that came in early is replayed. load() packs
 * the banner's size, inventory hash, advertising id and any location into JSON for the page. The
 * web view's callbacks then become BannerListener calls or opened links.
 */
package com.bravotra.sdk.bannerads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.bravotra.sdk.webview.BravoTraWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banner ad view. It holds the web view that shows the ad page and loads ads once its init
 * tasks are done (page loaded, first layout, advertising id, location); a load asked for before
 * then runs when they are. The web view's callbacks go to the BannerListener.
 */
public class Banner extends FrameLayout implements BravoTraWebView.Listener {

    /**
     * How long init waits for a location fix after the location lookup has ended, and how long
     * the lookup listens for location updates.
     */
    static final long LOCATION_WAIT_MS = 3000;

    /**
     * The activity opens clicked links; width and height go into every request exactly as given,
     * with no unit conversion here.
     */
    final Activity activity;
    final int width, height;
    final BravoTraWebView webView;
    /**
     * Both the location result and the location fallback are posted here, so they change fields
     * and report to initTasks on the main thread, like the other tasks do.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    BannerListener listener;
    String inventoryHash;
    /**
     * Stays empty until the id task delivers, and a load after init sends whatever value that task
     * returned.
     */
    String advertisingId = "";
    /**
     * Stays null when no location arrives; load() then leaves lat and lon out of the request.
     */
    Location location;
    /**
     * Makes sure only the first layout pass reports GET_LAYOUT.
     */
    boolean laidOut = false;
    boolean ready = false;
    /**
     * Holds only one early request, so several load() calls made before ready end up as a single
     * replayed load.
     */
    boolean loadPending = false;

    final BannerInitTasks initTasks = new BannerInitTasks(new BannerInitTasks.DoneCallback() {
        @Override
        public void onDone() {
            // ready is set before load() runs, so the replayed call gets past the gate instead of
            // setting loadPending again.
            ready = true;
            if (loadPending) {
                load();
            }
        }
    });

    public Banner(Activity activity, int width, int height) {
        super(activity);
        this.activity = activity;
        this.width = width;
        this.height = height;
        webView = new BravoTraWebView(activity, this);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        new GetAdvertisingIdTask(activity) {
            @Override
            protected void onPostExecute(String id) {
                // The id is stored before the task is reported, so a load replayed at once by
                // onDone already sends it.
                advertisingId = id;
                initTasks.notifyTaskDone(BannerInitTasks.Tasks.GET_ADVERTISING_ID);
            }
        }.execute();

        // The task may find no fix and report nothing, so init waits for one only a while.
        new GetLocationTask(activity, new GetLocationTask.LocationTaskListener() {
            @Override
            public void onLocationReady(final Location loc) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The location is stored before the report, so a load replayed at once by
                        // onDone includes lat and lon.
                        location = loc;
                        initTasks.notifyTaskDone(BannerInitTasks.Tasks.GET_LOCATION);
                    }
                });
            }
        }) {
            @Override
            protected void onPostExecute(Void result) {
                // This is the fallback. LOCATION_WAIT_MS after the lookup ends, GET_LOCATION is
                // reported even when no location came, so init never waits on location forever. If
                // a location already reported the task, this is a second report of it.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initTasks.notifyTaskDone(BannerInitTasks.Tasks.GET_LOCATION);
                    }
                }, LOCATION_WAIT_MS);
            }
        }.execute();
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    /** Asks the ad page for an ad with this banner's options. */
    public void load() {
        if (!ready) {
            loadPending = true;
            return;
        }
        // The request leaves the pending state before it is built, so a failure below does not
        // cause a later replay.
        loadPending = false;
        try {
            JSONObject options = new JSONObject();
            // Example: with inventoryHash "abc", 320 by 50 and no location, the page gets
            // {"inventoryHash":"abc","width":320,"height":50,"advertisingId":""}. A null hash is
            // left out, because put with a null value removes the key.
            options.put("inventoryHash", inventoryHash);
            options.put("width", width);
            options.put("height", height);
            options.put("advertisingId", advertisingId);
            if (location != null) {
                // put(double) throws JSONException for a NaN or infinite coordinate, and that ends
                // up in onError below.
                options.put("lat", location.getLatitude());
                options.put("lon", location.getLongitude());
            }
            webView.loadAd(options.toString());
        } catch (JSONException e) {
            // A request that cannot be built reaches the listener in the same way as a web view
            // error.
            onError(webView, e);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            initTasks.notifyTaskDone(BannerInitTasks.Tasks.GET_LAYOUT);
        }
    }

    @Override
    public void onReady(BravoTraWebView webView) {
        // The page finishing its load completes the LOAD_JS init task.
        initTasks.notifyTaskDone(BannerInitTasks.Tasks.LOAD_JS);
    }

    @Override
    public void onAdLoaded(BravoTraWebView webView) {
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    }

    @Override
    public void onNoAd(BravoTraWebView webView) {
        if (listener != null) {
            listener.onNoFill(this);
        }
    }

    @Override
    public void onVideoAdFinished(BravoTraWebView webView) {
        if (listener != null) {
            listener.onBannerFinished();
        }
    }

    @Override
    public void onAdClosed(BravoTraWebView webView) {
        if (listener != null) {
            listener.onBannerClosed(this);
        }
    }

    /** A click opens the ad's link. */
    @Override
    public void onAdClick(BravoTraWebView webView, String url) {
        // The listener hears of the click before the link is opened, so it still sees the click
        // when no app can handle the link.
        if (listener != null) {
            listener.onBannerClicked(this);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app handles the URL, the event is only logged and the user stays in the app.
            Log.d("BravoTraBanner", "no activity for " + url);
        }
    }

    /** A link the ad opened without the user's touch is not followed. */
    @Override
    public void onAutoRedirect(BravoTraWebView webView, String url) {
        Log.d("BravoTraBanner", "auto redirect blocked: " + url);
    }

    @Override
    public void onError(BravoTraWebView webView, Exception e) {
        if (listener != null) {
            listener.onBannerError(this, e);
        }
    }

    /** An answer with mediation events or video ads goes back to the page to render. */
    @Override
    public void onAdResponse(BravoTraWebView webView, JSONObject data) {
        // The answer goes back into the same web view that asked for it.
        webView.renderAd(data);
    }
}
