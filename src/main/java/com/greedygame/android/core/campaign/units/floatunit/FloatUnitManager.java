package com.greedygame.android.core.campaign.units.floatunit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.greedygame.android.core.campaign.Asset;
import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.campaign.units.UnitData;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that keeps one float layout per unit id. For units added through show(Activity,
 * String), it also keeps the master FrameLayout that sizes and positions the unit. Units from
 * create() are tracked in mFloatUnitMap only.
 */
public class FloatUnitManager implements CampaignStateListener {

    private static final String TAG = "FltUMgr";
    /**
     * ConcurrentHashMap iteration tolerates modification, which lets removeAll call remove while
     * iterating.
     */
    private ConcurrentHashMap<String, FloatUnitLayout> mFloatUnitMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, FrameLayout> mMasterViewMap = new ConcurrentHashMap<>();

    private FloatUnitManager() {
    }

    /**
     * This method generates the params for the Float Ad received for a unit.
     *
     * @param context context used to convert the unit size from dp to px
     * @param asset   asset instance for the unitId
     * @return final params generated for a Float Ad.  If either of context or asset object <br/>
     * is null this will return a null Params as well. </p>
     */
    private FrameLayout.LayoutParams getFloatParams(Context context, Asset asset) {

        // The size is converted from dp to px. The margins put the unit's centre at x%, y% of the
        // screen, clamped so the unit stays on screen. For example, on a 1080x1920 screen with a
        // 300x300 px unit at x=50, y=10, the centre is (540, 192), leftMargin is 390 and topMargin
        // is 42. With y=0 the centre clamps to 150, giving topMargin 0.
        FrameLayout.LayoutParams params = null;

        if (context != null && asset != null) {

            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            UnitData unitData = asset.getUnitData();
            params.width = Math.round(DisplayHelper.pxFromDp(context, unitData.getWidth()));
            params.height = Math.round(DisplayHelper.pxFromDp(context, unitData.getHeight()));

            int unitHeight = params.height;
            int unitWidth = params.width;

            int x = unitData.getX();
            int y = unitData.getY();

            Logger.d(TAG, "Float params received from the server  height: " + unitHeight + " | width: " + unitWidth + " | x: " + x + " | y: " + y);

            x = (int) (DisplayHelper.screenWidth * x * 0.01);
            y = (int) (DisplayHelper.screenHeight * y * 0.01);

            // If the unit is wider than the screen, minX exceeds maxX. The later minX check wins,
            // which gives a leftMargin of 0.
            int minX = unitWidth / 2;
            int maxX = DisplayHelper.screenWidth - minX;
            int minY = unitHeight / 2;
            int maxY = DisplayHelper.screenHeight - minY;

            if (x > maxX) {
                x = maxX;
            }
            if (x < minX) {
                x = minX;
            }
            if (y > maxY) {
                y = maxY;
            }
            if (y < minY) {
                y = minY;
            }

            // Calculation to position the Float to the exact percentage points from top left.
            int unitX = x - unitWidth / 2;
            int unitY = y - unitHeight / 2;

            Logger.d(TAG, "Float content mUnitX: " + unitX + ", mUnitY: " + unitY);

            // START|TOP makes the margins measure from the top-left corner.
            params.gravity = Gravity.START | Gravity.TOP;
            params.leftMargin = unitX;
            params.topMargin = unitY;

            Logger.d(TAG, "Float Params rendered for unitId: " + asset.getUnitData().getId() + " with Height: " + params.height + " | Width: " + params.width + " | LeftMargin: " + unitX + " | TopMargin: " + unitY);
        } else Logger.d(TAG, "[ERROR] Get float params called with null asset or null context");
        return params;
    }

    public static FloatUnitManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * creates a FloatUnit using unitId.
     * If a float unit already exists for the unitId it is removed first.
     *
     * @param context the context of the activity from where it is requested <br/>
     * @param unitId  unitId of the campaign
     */
    public FloatUnitLayout create(Context context, String unitId) {

        FloatUnitLayout floatUnit = null;

        if (context != null && !TextUtils.isEmpty(unitId)) {

            CampaignManager campaignManager = CampaignManager.getInstance();

            /* If float Unit is already present we remove it forcefully */

            if (mFloatUnitMap.containsKey(unitId)) {
                // The old layout is cleared and detached before the new one replaces it in the
                // map.
                FloatUnitLayout oldFloatUnitLayout = mFloatUnitMap.get(unitId);
                oldFloatUnitLayout.remove();
                ViewHelper.removeFromParent(oldFloatUnitLayout);
            }

            floatUnit = new FloatUnitLayout(context, unitId);
            floatUnit.configureWith(campaignManager.getPath(unitId));
            // show() runs before the view is attached. If the path is not known yet, nothing
            // renders until onAvailable retries.
            floatUnit.show();

            ViewHelper.generateViewId(floatUnit);

            mFloatUnitMap.put(unitId, floatUnit);
        } else {
            Logger.e(TAG, "Supply valid context and unitId");
        }
        return floatUnit;
    }

    public void initialize() {
        CampaignManager.getInstance().addStateChangeListener(this);
    }

    @Override
    public void onAvailable() {

        CampaignManager campaignManager = CampaignManager.getInstance();

        // Repositions each master frame and retries rendering. show() returns early for units
        // already rendered.
        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {
            String unitId = entry.getKey();
            FrameLayout masterParent = mMasterViewMap.get(unitId);

            if (masterParent != null) {
                FrameLayout.LayoutParams params = getFloatParams(masterParent.getContext(), campaignManager.getAsset(unitId));
                if (params != null) {
                    masterParent.setLayoutParams(params);
                }
            }

            FloatUnitLayout floatUnitLayout = entry.getValue();
            // configureWith ignores an empty path, so a unit that still has no path stays
            // unrendered.
            floatUnitLayout.configureWith(campaignManager.getPath(unitId));
            floatUnitLayout.show();
        }
    }

    @Override
    public void onFound() {
        // NO OP
    }

    @Override
    public void onUnavailable() {
        // Every unit is removed, so master frames are detached and neither map keeps them.
        removeAll();
    }

    public void refresh() {
        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {
            FloatUnitLayout floatUnitLayout = entry.getValue();

            CampaignManager campaignManager = CampaignManager.getInstance();

            // The map key, because a layout's own id is null after removeCurrentFloatUnit.
            String unitId = entry.getKey();
            FrameLayout masterParent = mMasterViewMap.get(unitId);
            if (masterParent != null) {
                Logger.d(TAG, "UnitId: " + unitId + " is managed by us");
                FrameLayout.LayoutParams params = getFloatParams(masterParent.getContext(), campaignManager.getAsset(unitId));
                if (params != null) {
                    masterParent.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * removes a specific unit by its unitId.
     *
     * @param unitId unitId of the unit to be removed
     */
    public void remove(String unitId) {

        if (!TextUtils.isEmpty(unitId) && mFloatUnitMap.containsKey(unitId)) {
            FloatUnitLayout realView = mFloatUnitMap.get(unitId);
            // For units from show(Activity, String), the parent is the master frame, so detaching
            // it removes the whole positioned container from the activity. The app's own container
            // of a unit from create() stays where it is.
            ViewParent parent = realView.getParent();
            if (parent != null && parent == mMasterViewMap.get(unitId)) {
                ViewHelper.removeFromParent((View) parent);
            }
            realView.remove();
            ViewHelper.removeFromParent(realView);
            // Both maps are cleared so refresh and onAvailable no longer touch this unit.
            mFloatUnitMap.remove(unitId);
            mMasterViewMap.remove(unitId);
        }

    }

    /**
     * removes all float units added
     */
    public void removeAll() {
        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {
            remove(entry.getKey());
        }
    }

    public FloatUnitLayout show(Activity activity, String unitId) {

        FloatUnitLayout floatUnit = null;

        if (activity != null && !TextUtils.isEmpty(unitId)) {

            CampaignManager campaignManager = CampaignManager.getInstance();
            FrameLayout layout;

            /*
                If user tries to create a float unit which is already present, then we
                remove the previous float unit.
             */
            if (mFloatUnitMap.containsKey(unitId)) {
                FloatUnitLayout oldUnit = mFloatUnitMap.get(unitId);
                oldUnit.remove();

                ViewParent parent = oldUnit.getParent();
                // Reusing the old master frame keeps the same container object. It is detached
                // below and added again with fresh params. The app's own container of a unit from
                // create() is not a master frame and stays where it is.
                if (parent != null && parent == mMasterViewMap.get(unitId)) {
                    // Reuse the existing master frame
                    layout = (FrameLayout) oldUnit.getParent();
                } else {
                    // No master frame found, create a new one
                    layout = new FrameLayout(activity);
                }

                ViewHelper.removeFromParent(oldUnit);
                ViewHelper.removeFromParent(layout);
            } else {
                layout = new FrameLayout(activity);
            }

            // The unit fills its master frame. The master frame's params carry the size and
            // position.
            FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            floatUnit = new FloatUnitLayout(activity, unitId);
            floatUnit.configureWith(campaignManager.getPath(unitId));
            floatUnit.show();

            ViewHelper.generateViewId(floatUnit);
            layout.addView(floatUnit, parentParams);

            ViewGroup.LayoutParams params = getFloatParams(activity.getApplicationContext(), campaignManager.getAsset(unitId));
            if (params == null) {
                // Without an asset or context, the master frame fills the content area.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            }

            // addContentView places the frame above the activity's existing content.
            activity.addContentView(layout, params);

            mMasterViewMap.put(unitId, layout);
            mFloatUnitMap.put(unitId, floatUnit);
        } else {
            Logger.e(TAG, "Float unit create called with null Activity or invalid unitId");
        }

        return floatUnit;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static class SingletonHelper {
        private static final FloatUnitManager INSTANCE = new FloatUnitManager();
    }

}
