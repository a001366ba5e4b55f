/*
 * Application-wide activity-lifecycle singleton that, once registered, reacts to each activity
 * resume and pause. On resume it stores the activity's simple class name and sends a GGSTART event
 * when the lifecycle flag is on. It also starts session beacons, then 500 ms later saves display
 * metrics again and refreshes float units. On pause it sends GGSTOP under the same flag and pauses
 * session beacons. Metrics are also saved when an activity is created.
 */
package com.greedygame.android.core.campaign;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.greedygame.android.core.campaign.beacons.BeaconManager;
import com.greedygame.android.core.campaign.units.floatunit.FloatUnitManager;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.EventRequest;

/*
 * LifecycleHelper class
 * A helper class that handles Activity lifecycle callbacks, and records events accordingly.
 * Records the "activity" parameter with each event.
 */
public final class LifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LfcHlpr";
    /**
     * Delay in milliseconds before metrics are read again after a resume.
     */
    private static final int ORIENTATION_RECOGNITION_WAIT = 500;

    private boolean registered = false;
    private boolean lifecycleFlag = true;
    /**
     * Static, so it is shared by the single instance. It is written both on resume and through
     * setActivityName.
     */
    private static String mActivityName;

    private LifecycleHelper() {}

    public static LifecycleHelper getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public String getActivityName() {
        return mActivityName;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        DisplayHelper.saveMetrics(activity);
    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {
        mActivityName = activity.getClass().getSimpleName();
        // Posting on the content view runs the work on the UI thread after the delay, so the saved
        // metrics reflect the layout after the resume, and float units refresh with them.
        activity.findViewById(android.R.id.content).postDelayed(new Runnable() {
            public void run() {
                DisplayHelper.saveMetrics(activity);
                FloatUnitManager.getInstance().refresh();
            }
        }, ORIENTATION_RECOGNITION_WAIT);
        if (lifecycleFlag) {
            recordEvent(RequestConstants.EventType.GGSTART, activity.getClass().getSimpleName());
        }
        BeaconManager.getInstance().startSessionBeacons();
    }

    public void onActivityPaused(Activity activity) {
        if (lifecycleFlag) {
            recordEvent(RequestConstants.EventType.GGSTOP, activity.getClass().getSimpleName());
        }
        BeaconManager.getInstance().pauseSessionBeacons();
    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Does nothing below API 14 or after the first successful call, so the lifecycle flag given
     * first is kept. The context is cast to Application, so it must be the application context.
     */
    synchronized void register(Context context, boolean lifecycleFlag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!registered) {
                Logger.d(TAG, "Lifecycle callbacks registered");
                Application application = (Application) context;
                application.registerActivityLifecycleCallbacks(this);
                registered = true;
                this.lifecycleFlag = lifecycleFlag;
            }
        }
    }

    private static final class SingletonHelper {
        private static final LifecycleHelper INSTANCE = new LifecycleHelper();
    }

    /**
     * Each event carries the activity's simple class name under the "activity" parameter and is
     * submitted immediately.
     */
    private void recordEvent(RequestConstants.EventType eventType, String activityName) {
        Logger.d(TAG, "Recording event: "+eventType+" for activity: "+activityName);
        EventRequest eventRequest = new EventRequest(eventType);
        eventRequest.addParams("activity", activityName);
        eventRequest.submit();
    }

    public void setActivityName(String activityName) {
        mActivityName = activityName;
    }
}
