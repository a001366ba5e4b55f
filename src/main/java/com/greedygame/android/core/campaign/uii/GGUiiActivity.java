package com.greedygame.android.core.campaign.uii;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.uii.video.VideoFragment;
import com.greedygame.android.core.campaign.uii.web.WebFragment;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.Style;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.requests.EventRequest;

/**
 * Activity which implements the UI for engagement frame.
 * The engagement UI can be video file or HTML page provided in form of URL
 */
@SuppressLint("NewApi")
public class GGUiiActivity extends Activity {

    private static final String TAG = "GGUiiAc";

    /**
     * Static and shared by all instances. The value is -1 until UiiFrame.addFragmentViews or
     * onWindowFocusChanged sets it.
     */
    static int height = -1;
    static int width = -1;
    /**
     * Configuration of the frame currently shown
     */
    private FrameConfiguration mFrameConfiguration;

    /**
     * The unit ID/slot ID associated with this engagement frame
     */
    private String mUnitID;

    /**
     * The fragment currently loaded in this activity. This can be WebFragment or VideoFragment
     */
    private Fragment mFragment;

    /**
     * The layout to which all fragment will be laid over
     */
    private UiiFrame mUiiFrame;

    /**
     * Bundle of arguments passed to the fragments
     */
    private Bundle mBundle;

    /**
     * Method to get height of view. Can be used by fragments to get the height of engagement view
     *
     * @return A <code>integer</code> object representing the height of the engagement window. The value will be -1 if not initialized or determined
     */
    public static int getHeight() {
        return height;
    }

    /**
     * Method to get width of view. Can be used by fragments to get the width of engagement view
     * @return A <code>integer</code> object representing the width of the engagement window. The value will be -1 if not initialized or determined
     */
    public static int getWidth() {
        return width;
    }

    /**
     * Method to change the opacity of engagement frame holder view.
     */
    private void changeOpacity() {
        Style style = mFrameConfiguration.getStyle();

        mUiiFrame.setBackgroundColor(DisplayHelper.getOpacityHexColor(style.getOpacity()));

    }

    /**
     * Method to set the requested orientation of the activity from the frame style. Without a
     * fixed orientation in the style, the current orientation is kept using sensor mode.
     */
    private void changeOrientation() {
        Style style = mFrameConfiguration.getStyle();

        // The sensor variants still allow flipping within portrait or landscape.
        if (style.getOrientation() == Style.Orientation.PORT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (style.getOrientation() == Style.Orientation.LAND) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            // With no fixed orientation, the activity locks to its current orientation class. Any
            // other orientation value leaves the request unchanged.
            Configuration config = getResources().getConfiguration();

            switch (config.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;

                case Configuration.ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
            }

        }
    }

    /**
     * Method to remove and change the current engagement frames. This function is run on the
     * UI thread
     * @param newFrame The Frame configuration associated with new frame domain.
     */
    private void removeAndChangeFrame(FrameConfiguration newFrame) {
        // The outgoing frame is kept because its clear-history flag decides between add and
        // replace below.
        FrameConfiguration lastFrame = mFrameConfiguration;
        mFrameConfiguration = newFrame;
        mUiiFrame.setFrameConfiguration(mFrameConfiguration);
        Logger.d(TAG, "Frame change configuration for unitId: " + mUnitID + " to be initialized with frame id: " + mFrameConfiguration.getId());

        // The new fragment reads its frame from the shared bundle under "frames".
        mBundle.putSerializable("frames", mFrameConfiguration);
        changeOrientation();

        // Any type other than VIDEO or WEB falls back to a WebFragment.
        if (mFrameConfiguration.getType() == FrameConfiguration.FrameType.VIDEO) {
            mFragment = new VideoFragment();
            mFragment.setArguments(mBundle);
        } else if (mFrameConfiguration.getType() == FrameConfiguration.FrameType.WEB) {
            String url = mFrameConfiguration.getUrl();
            // External urls open outside and close this activity, with no fragment transaction.
            if (UrlHelper.isExternal(url)) {
                // Intent to open external URL
                UrlHelper.redirect(getApplicationContext(), url);
                finishActivity();
                return;
            } else {
                mFragment = new WebFragment();
                mFragment.setArguments(mBundle);
            }
        } else {
            mFragment = new WebFragment();
            mFragment.setArguments(mBundle);
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.gg_fade_in, R.animator.gg_fade_out);

        // Replace the frame when the last frame asks to clear history
        if (!lastFrame.isClearHistory()) {
            // add stacks the new fragment over the previous ones, on the back stack that
            // gotoPrevious pops, while replace removes every fragment in the container first.
            transaction.add(R.id.container, mFragment);
            transaction.addToBackStack(lastFrame.getId());
        } else {
            // A frame that clears history leaves no back stack, so going back after it closes.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            transaction.replace(R.id.container, mFragment);
        }
        // This allows a frame change that arrives after the state is saved without throwing, but
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
        changeOpacity();
    }

    /**
     * Method to change the current engagement frame with a new one.
     * @param frameConfiguration The configuration for new frame to be loaded.
     */
    public void changeFrame(final FrameConfiguration frameConfiguration) {
        // A null configuration closes the engagement.
        if (frameConfiguration == null) {
            finishActivity();
        } else {
            // changeFrame may be called from any thread, so the fragment and view work is posted
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeAndChangeFrame(frameConfiguration);
                }
            });
        }
    }

    /**
     * Method to close the current engagement frame window.
     */
    public void finishActivity() {
        finish();
        // Must follow finish() so the exit uses the fade-out.
        overridePendingTransition(0, R.anim.gg_fade_out);

    }

    /**
     * Method to move to previous frame of this engagement.
     */
    public void gotoPrevious() {
        // Pops the fragment back stack while entries exist, and closes the activity otherwise.
        int entries = getFragmentManager().getBackStackEntryCount();
        if (entries > 0) {
            // Each entry is named after the frame it goes back to.
            String previousId = getFragmentManager().getBackStackEntryAt(entries - 1).getName();
            getFragmentManager().popBackStack();
            mFrameConfiguration = UiiManager.getInstance().getNextFrameConfiguration(mUnitID, previousId);
            mUiiFrame.setFrameConfiguration(mFrameConfiguration);
            changeOrientation();
            changeOpacity();
        } else {
            finishActivity();
        }
    }

    /**
     * Overriding on back press to close the engagement frame.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Overriding on configuration change method to save the display metrics again.
     * @param newConfig Configuration of the device
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the screen size that UiiFrame uses to work out the frame dimensions.
        DisplayHelper.saveMetrics(this);
    }

    /**
     * Overriding oncreate method to initialize all required values for using the fragments- last
     * know frame configuration.
     * @param savedInstanceState A bundle for instance state if the activity has been opened and restored again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gg_uii_layout);
        setFinishOnTouchOutside(true);
        overridePendingTransition(R.anim.gg_fade_in, 0);


        mUiiFrame = findViewById(R.id.engagement_frame);

        // The extras carry the frame under "frames" and the unit id under "id". The same bundle
        // later becomes the fragment arguments.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mFrameConfiguration = (FrameConfiguration) mBundle.getSerializable("frames");
            mUnitID = mBundle.getString("id");
            changeOpacity();
            setFullScreen();
            changeOrientation();
            mUiiFrame.setFrameConfiguration(mFrameConfiguration);

        }

        mUiiFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the frame background closes it only when the style allows outside
                // close.
                if (mFrameConfiguration.getStyle().isOutsideClose()) {
                    Logger.d(TAG, "Finishing activity by close button");
                    finishActivity();
                }
            }
        });

        // Reported on every onCreate and paired with GG_ADCLOSE in onDestroy.
        reportFloatAdEvents(RequestConstants.EventType.GG_ADOPEN, mUnitID);

        // Creating the fragment to be added to container
        if (mFrameConfiguration.getType() == FrameConfiguration.FrameType.VIDEO) {
            Logger.d(TAG, "Creating VideoFragment for unitId: " + mUnitID);
            mFragment = new VideoFragment();
        } else {
            Logger.d(TAG, "Creating WebFragment for unitId: " + mUnitID);
            mFragment = new WebFragment();
        }
        mFragment.setArguments(mBundle);

        // Adding the fragment (WebFragment or VideoFragment)
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The first fragment only fades in. Later frames also fade out.
        transaction.setCustomAnimations(R.animator.gg_fade_in, 0);

        // A restored activity already has its fragment back in the container.
        if (savedInstanceState == null) {
            transaction.add(R.id.container, mFragment);
            transaction.commit();
        }

    }

    /**
     * Overriding onDetroy method of activity to record exit analytics as soon as the activity is completely destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportFloatAdEvents(RequestConstants.EventType.GG_ADCLOSE, mUnitID);
    }

    /**
     * Overriding onResume method of activity to change the UI of window so that nothing else is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Applied on every resume so the bars stay hidden when returning to the activity.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        mUiiFrame.setSystemUiVisibility(uiOptions);

    }

    /**
     * Overridden window method to get the dimensions of the frame which is outside the margins defined by user. This will frame where the video is shown
     * @param hasFocus Boolean value showing if the internal view is in focus or not.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Overwrites the estimate from UiiFrame with the container's measured size in px, which is
        // known once the window has focus.
        GGUiiActivity.height = mUiiFrame.getContainer().getHeight();
        GGUiiActivity.width = mUiiFrame.getContainer().getWidth();
    }

    /**
     * Method to set parameters for the window of the engagement activity to the new frame.
     */
    private void setFullScreen() {
        Window window = getWindow();

        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);

            // FLAG_DIM_BEHIND with a dim amount of 0 leaves the content behind undimmed.
            window.setDimAmount(0.0f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            Logger.d(TAG, "[ERROR] getWindow method returned null");
        }
    }

    /**
     * Method to create an Recorder event analytics for every opening and closing of the Engagements. The recorder uses id and a event type to record which engagement is opened or closed
     * @param eventType Type of the event to be recorded.
     * @param id The id for which the event is getting recorded
     */
    private void reportFloatAdEvents(RequestConstants.EventType eventType, String id) {
        Logger.d(TAG, "Recording event: " + eventType + " with unitId = " + id);
        EventRequest eventRequest = new EventRequest(eventType);
        eventRequest.addParams("activity", GGUiiActivity.class.getSimpleName());
        eventRequest.setUnitID(id);
        eventRequest.submit();
    }
}
