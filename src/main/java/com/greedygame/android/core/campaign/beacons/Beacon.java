package com.greedygame.android.core.campaign.beacons;

import android.os.CountDownTimer;
import android.util.Log;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.requests.TrackerRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to initialized single beacon based on the parameters passed to it.
 */
public final class Beacon {

    /**
     * Tag for Logging
     */
    private static final String TAG = "BecnObj";

    /**
     * Beacons list attribute in JSON
     */
    public static final String BEACONS = "beacons";

    /**
     * The wall-clock time of this beacon's latest onTick, from which pause() measures the elapsed
     * time.
     */
    private long mLastTickTime = 0;
    private static long sMillisSinceLastTick = 0;

    /**
     * Enum to identify different beacon states.
     */
    private enum BeaconState {
        INITIALISED, RUNNING, PAUSED, CANCELLED, EXPIRED, COMPLETE;
    }

    /**
     * URL attribute in JSON
     */
    private static final String URL = "url";

    /**
     * Tick time attribute in JSON
     */
    private static final String TICK_TIME = "tick";

    /**
     * Check Interval time attribute in JSON
     */
    private static final String CHECK_INTERVAL = "check_tick";

    /**
     * Repeat Count attribute in JSON.
     */
    private static final String REPEAT_COUNT = "repeat_count";

    /**
     * Expiry count attribute in JSON.
     */
    private static final String EXPIRY = "expiry";

    /**
     * Minimum value of Tick Time.
     */

    private static final int TICK_TIME_MIN = 1000;

    /**
     * Minimum value of Check Interval
     */
    private static final int CHECK_INTERVAL_MIN = 500;

    /**
     * Value of Indeterminate Expiry.
     */
    private static int INDETERMINATE_EXPIRY_VALUE = -1;

    /**
     * Minimum repeat count.
     */
    private static final int MIN_REPEAT_COUNT = 0;

    /**
     * Current state of the beacon.
     */
    private BeaconState mBeaconState;

    /**
     * List of urls provided from the server.
     */
    private ArrayList<String> mUrlList;

    /**
     * Tick time for each iteration of the beacon.
     */
    private long mTickTime = TICK_TIME_MIN;

    /**
     * How long this beacon should run.Default is set to be Indeterminate
     */
    private long mExpiryTime;

    /**
     * Timer to run while the beacon is active.
     */
    private CountDownTimer mTimer;

    /**
     * Time left for this timer to complete a tick.
     */
    private long mTimeLeft = TICK_TIME_MIN;

    /**
     * Interval check time.
     */
    private long mCheckInterval = CHECK_INTERVAL_MIN;

    /**
     * Repeat count for this beacon.
     */
    private int mAllowedRepeatCount = 0;

    /**
     * Number of times this beacon run.
     */
    private int mRunCount;

    /**
     * Unique id for this object
     */
    private int mId;

    /**
     * Id Generator Object.
     */
    private static AtomicInteger mIdGenerator = new AtomicInteger(0);


    /**
     * Ids are assigned before the JSON is read. A beacon whose url array is absent or empty is
     * cancelled at once, so isValid() returns false and BeaconManager drops it.
     */
    Beacon(JSONObject jsonObject) {

        mUrlList = new ArrayList<>();
        // Ids start at 1 and stay unique within the process, even across threads.
        mId = mIdGenerator.addAndGet(1);
        setValues(jsonObject);
        Logger.d(TAG, "Initializing Beacon " + mId);
        mBeaconState = BeaconState.INITIALISED;
        if (mUrlList.size() == 0) {
            Logger.d(TAG, "[ERROR] Beacon cancelled because no url has been found.");
            mBeaconState = BeaconState.CANCELLED;
        }

    }

    public int getId() {
        return mId;
    }

    /**
     * Check to see if the beacon has expired. If true, callback onExpiry can be called.
     *
     * @return <i>true</i> if the beacon has expired, <i>false</i> otherwise
     */
    private boolean isExpired() {
        // An expiry of Long.MAX_VALUE never expires, and an expiry of 0 has always expired.
        return mExpiryTime < System.currentTimeMillis();
    }

    /**
     * Called when a certain time period completed
     */
    private void onComplete() {

        // One tracker request is sent per url for each completed tick.
        for (int i = 0; i < mUrlList.size(); i++) {
            new TrackerRequest(mUrlList.get(i)).submit();
            Logger.d(TAG, "Beacon " + mId + " time period complete: runCount " + mRunCount);
        }
    }

    /**
     * Called when this beacon expires.
     */
    private void onExpiry() {
        Logger.d(TAG, "Beacon " + mId + " expired at " + System.currentTimeMillis());
    }

    /**
     * Runs the timer.
     *
     * @param millisecondsInFuture Milliseconds in future for this timer to execute.
     */
    private void runTimer(long millisecondsInFuture) {

        // The timer runs for millisecondsInFuture and calls onTick every mCheckInterval, so expiry
        // is noticed within one check interval.
        mTimer = new CountDownTimer(millisecondsInFuture, mCheckInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // This keeps the remaining time of the current tick, so a paused beacon resumes
                // with the rest of the tick and not a full one.
                mTimeLeft = millisUntilFinished;
                mLastTickTime = System.currentTimeMillis();
                // The state check makes the expiry handling run only once.
                if (isExpired() && mBeaconState != BeaconState.EXPIRED) {
                    Logger.d(TAG, "Beacon " + mId + " onTick initialize " +
                            millisUntilFinished + " ms leftCHECK interval system time" + mLastTickTime);
                    mBeaconState = BeaconState.EXPIRED;
                    onExpiry();
                    mTimer.cancel();
                }

            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "Beacon " + mId + " finished");

                // The urls are hit only while the beacon has not expired, but the run count still
                // goes up.
                if (mExpiryTime >= System.currentTimeMillis()) {
                    onComplete();
                }

                mTimeLeft = 0;
                mRunCount++;

                // The total number of runs is the repeat count plus one. For example, repeat_count
                // 2 gives three ticks, and after the third the state becomes COMPLETE.
                if (mRunCount < mAllowedRepeatCount + 1) {
                    // Each repeat starts a new timer for the full tick time, and runTimer sets the
                    // state back to RUNNING.
                    runTimer(mTickTime);
                } else if (mRunCount == mAllowedRepeatCount + 1) {
                    mBeaconState = BeaconState.COMPLETE;
                }
            }

        };

        mTimer.start();
        mBeaconState = BeaconState.RUNNING;

    }

    /**
     * Begins the lifecycle of the beacon.
     */
    protected synchronized void start() {

        // Only INITIALISED and PAUSED beacons can start. Calls in any other state are logged and
        // ignored.
        switch (mBeaconState) {
            case INITIALISED:
                mRunCount = 0;

                if (!isExpired()) {
                    // On the first run mTimeLeft equals the tick time, because setTimer sets both
                    // together.
                    runTimer(mTimeLeft);
                } else {
                    mBeaconState = BeaconState.EXPIRED;
                    onExpiry();
                }

                break;

            case PAUSED:
                if (!isExpired()) {
                    // Resumes with the time that pause() left in mTimeLeft.
                    runTimer(mTimeLeft);
                } else {
                    mBeaconState = BeaconState.EXPIRED;
                    onExpiry();
                }

                break;

            default:
                Logger.d(TAG, "Beacon " + mId + " start called with a not valid state");

        }
    }

    synchronized void pause() {

        Logger.d(TAG, "Beacon " + mId + " paused");

        // This is the time since the last onTick. For example, a last tick at 10 000 and a pause
        // at 10 300 gives 300 ms, taken off mTimeLeft.
        sMillisSinceLastTick = System.currentTimeMillis() - mLastTickTime;

        if (mBeaconState == BeaconState.RUNNING) {
            mTimer.cancel();
            // Only a positive gap shortens the remaining time.
            if (sMillisSinceLastTick > 0) {
                mTimeLeft -= sMillisSinceLastTick;
            }
            Log.d(TAG, "cancelling timer with time left" + mTimeLeft + "SECONDS UNTIL PAUSE" + sMillisSinceLastTick);
            mBeaconState = BeaconState.PAUSED;

            Logger.d(TAG, "Beacon " + mId + " has run " + mRunCount +
                    " times and shall last for " + mTimeLeft);
        }
    }

    /**
     * Check if this beacon is valid or not.
     *
     * @return <i>true</i> if the beacon is running,paused or initialized. <i>false</i> in other conditions
     */
    boolean isValid() {
        // Only INITIALISED, RUNNING and PAUSED count as valid.
        boolean valid = true;

        switch (mBeaconState) {
            case CANCELLED:
            case EXPIRED:
            case COMPLETE:
                valid = false;
                break;
        }

        return valid;
    }

    /**
     * Sets the tick time for this beacon.
     *
     * @param milliSeconds New Tick time for this beacon.
     */
    private void setTimer(long milliSeconds) {
        // Values under 1000 ms are ignored, so the 1000 ms defaults stay.
        if (milliSeconds >= TICK_TIME_MIN) {
            mTickTime = milliSeconds;
            mTimeLeft = milliSeconds;
        }

    }

    /**
     * Set the check interval for this beacon. If the specified interval is not valid, default will be used.
     *
     * @param milliseconds Check interval for this beacon.
     */
    private void setCheckInterval(long milliseconds) {

        // The interval must lie in [500, tick time). For example, tick 2000 with check 2500 falls
        // back to 500. This reads mTickTime, so setTimer must run first.
        if (milliseconds < CHECK_INTERVAL_MIN || milliseconds >= mTickTime) {
            //Setting the default interval
            mCheckInterval = CHECK_INTERVAL_MIN;
        } else {
            mCheckInterval = milliseconds;
        }

    }

    /**
     * Set the expiry time this beacon.
     *
     * @param expiryInMilliseconds Expiry in milliseconds for the beacon.
     */
    private void setExpiry(long expiryInMilliseconds) {

        // -1 means the beacon never expires.
        if (expiryInMilliseconds == INDETERMINATE_EXPIRY_VALUE) {
            mExpiryTime = Long.MAX_VALUE;
        } else if (expiryInMilliseconds >= 0) {
            // This guards against overflow when now + expiry would pass Long.MAX_VALUE.
            if ((expiryInMilliseconds > (Long.MAX_VALUE - System.currentTimeMillis()))) {

                // If validity exceeds MAX_VALUE for long, set expiry to MAX_VALUE
                mExpiryTime = Long.MAX_VALUE;
            } else {
                // Expiry counts from construction. An expiry of 60000 ends one minute after the
                // beacon is built.
                mExpiryTime = System.currentTimeMillis() + expiryInMilliseconds;
            }
        } else {
            // If expiry is negative number, set expiry to 0. Indicating it has already expired
            mExpiryTime = 0;
        }
    }

    /**
     * Sets the number of times this beacon is allowed to repeat.
     *
     * @param allowedRepeatCount Number of times this beacon is allowed to repeat.
     */
    private void setRepeatCount(int allowedRepeatCount) {
        // Negative counts become 0, which means a single run.
        if (allowedRepeatCount >= MIN_REPEAT_COUNT) {
            mAllowedRepeatCount = allowedRepeatCount;
        } else {
            mAllowedRepeatCount = 0;
        }

    }

    /**
     * Sets the value for this beacon based on the info provided in the jsonObject
     *
     * @param jsonObject JSON object which provides info about this beacon.
     */
    private void setValues(JSONObject jsonObject) {

        // The order matters, because setCheckInterval compares against the tick time set here.
        setTimer(jsonObject.optInt(TICK_TIME, TICK_TIME_MIN));
        setCheckInterval(jsonObject.optInt(CHECK_INTERVAL, CHECK_INTERVAL_MIN));
        // A missing repeat_count reads as 0, which means one run.
        setRepeatCount(jsonObject.optInt(REPEAT_COUNT));
        // Expiry is read as an int. A missing value gives -1, which means no expiry.
        setExpiry(jsonObject.optInt(EXPIRY, INDETERMINATE_EXPIRY_VALUE));

        JSONArray urlArray = jsonObject.optJSONArray(URL);

        if (urlArray != null) {
            for (int i = 0; i < urlArray.length(); i++) {
                mUrlList.add(urlArray.optString(i));
            }
        }
    }
}
