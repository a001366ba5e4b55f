/*
 * Records when the attached view last received a finger-down event, so callers can ask whether a
 * touch happened within the last two seconds.
 */
package com.nornera.android.ads.private_;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchTracker
{

    private long lastTouchTime;

    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                lastTouchTime = SystemClock.elapsedRealtime();
            }
            // Returning false leaves the event unconsumed, so the view still handles it.
            return false;
        }
    };

    public TouchTracker(View view)
    {
        attachListener(view);
    }

    public void attachListener(View view)
    {
        view.setOnTouchListener(touchListener);
    }

    public boolean wasRecentlyTouched()
    {
        // elapsedRealtime counts from boot, so while lastTouchTime is still 0 this returns true
        // only during the first 2000 ms after boot.
        long MAX_TOUCH_DELAY = 2000;
        return SystemClock.elapsedRealtime() - lastTouchTime < MAX_TOUCH_DELAY;
    }

}
