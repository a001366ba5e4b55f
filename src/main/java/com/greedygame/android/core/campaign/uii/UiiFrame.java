package com.greedygame.android.core.campaign.uii;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.greedygame.android.R;
import com.greedygame.android.core.campaign.units.FrameConfiguration;
import com.greedygame.android.core.campaign.units.Style;
import com.greedygame.android.core.helper.DisplayHelper;
import com.greedygame.android.core.helper.ViewHelper;
import com.greedygame.android.core.logger.Logger;

/**
 * Class to implement as the holding layout for multiple frames of engagement. All frames can be appended to this view.
 */
public class UiiFrame extends RelativeLayout {

    private final static String TAG = "UiiFrme";

    /**
     * Container layout for the frames.
     */
    private FrameLayout mContainer;
    private FrameConfiguration mFrameConfiguration;
    /**
     * View of the close button for engagement.
     */
    private CloseImageView mCloseView;
    /**
     * Width of the close button used for engagement. All units of this parameters are in DP
     */
    private int mCloseSize = FrameConfiguration.DEFAULT_CLOSE_SIZE;

    /**
     * A parameterized constructor for the class
     * @param context Current context of the view
     */
    public UiiFrame(Context context) {
        this(context, null);
    }

    /**
     * Overridden constructor to create the view
     * @param context Current context of the view
     * @param attrs Attributes set for the view.
     */
    public UiiFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created once and only added to the layout by showCloseView when the style enables the
        // cross button.
        mCloseView = new CloseImageView(getContext());

        ViewHelper.generateViewId(mCloseView);
        // Casts the context, so this view must live inside a GGUiiActivity.
        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GGUiiActivity) getContext()).finish();
                ((GGUiiActivity) getContext()).overridePendingTransition(0, R.anim.gg_fade_out);
                Logger.d(TAG, "Clicked on the close button. Engagement window closed.");
            }
        });

    }

    /**
     * Method to get the container view which holds the layout for each of these frames. This will be added to the main holder view.
     * @return Container frame to hold the other views.
     */
    public FrameLayout getContainer() {
        return mContainer;
    }

    /**
     * Method to set a new frame configuration to this layout.
     * @param frameConfiguration The Frame configuration associated with the frame.
     */
    public void setFrameConfiguration(FrameConfiguration frameConfiguration) {
        // Each new configuration lays out the container and the close button again.
        mFrameConfiguration = frameConfiguration;
        addFragmentViews();
        showCloseView();
    }

    /**
     * Method to create the container view from the XML to hold the views from each fragment.
     */
    private void addFragmentViews() {
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        Style style = mFrameConfiguration.getStyle();

        int width = style.getWidth();
        int height = style.getHeight();
        Activity activity = (Activity) getContext();

        // Each size other than 100 is converted. For example, width 80 with height 100 gives 80% of
        // the screen width and keeps MATCH_PARENT for the height.
        if (width != FrameConfiguration.DEFAULT_WIDTH) {
            containerParams.width = DisplayHelper.pxFromPercentage(width, FrameConfiguration.Side.WIDTH, activity);
        }
        if (height != FrameConfiguration.DEFAULT_HEIGHT) {
            containerParams.height = DisplayHelper.pxFromPercentage(height, FrameConfiguration.Side.HEIGHT, activity);
        }
        Logger.d(TAG, "Engagement frame dimensions width : " + containerParams.width + " height : " + containerParams.height + " in px");

        int left = style.getMarginLeft();
        int right = style.getMarginRight();

        int top = style.getMarginTop();
        int bottom = style.getMarginBottom();

        // Margins are percentages of the screen width or height.
        int leftPx = DisplayHelper.pxFromPercentage(left, FrameConfiguration.Side.WIDTH, activity);
        int rightPx = DisplayHelper.pxFromPercentage(right, FrameConfiguration.Side.WIDTH, activity);
        int topPx = DisplayHelper.pxFromPercentage(top, FrameConfiguration.Side.HEIGHT, activity);
        int bottomPx = DisplayHelper.pxFromPercentage(bottom, FrameConfiguration.Side.HEIGHT, activity);

        containerParams.setMargins(leftPx, topPx, rightPx, bottomPx);

        // The container is looked up once and reused for later frames.
        if (mContainer == null) {
            mContainer = findViewById(R.id.container);
        }
        mContainer.setLayoutParams(containerParams);

        // Margins are logged as style values and subtracted in px
        Logger.d(TAG, "Margins " + left + " " + top + " " + right + " " + bottom);
        // For example, a screen 1080 wide with margins 5 and 5 (54 px each) gives a width of 972.
        int actualWidth = DisplayHelper.screenWidth - (leftPx + rightPx);
        int actualHeight = DisplayHelper.screenHeight - (topPx + bottomPx);

        // A result of zero or less falls back to the full screen size.
        GGUiiActivity.width = actualWidth <= 0 ? DisplayHelper.screenWidth : actualWidth;
        GGUiiActivity.height = actualHeight <= 0 ? DisplayHelper.screenHeight : actualHeight;

    }

    /**
     * Method to add the close button view to the current engagement window.
     */
    private void showCloseView() {

        Style style = mFrameConfiguration.getStyle();

        if (!style.isCrossButton()) {
            Logger.d(TAG, "Close button disabled");
        } else {
            // The delay is added because the container view is not loaded properly for view positions to be retrieved
            mContainer.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The close button is a square mCloseSize dp on each side.
                    int width = (int) DisplayHelper.pxFromDp(getContext(), mCloseSize);
                    RelativeLayout.LayoutParams closeViewParams = new RelativeLayout.LayoutParams(
                            width,
                            width);

                    int marginTop = style.getMarginTop();
                    int marginRight = style.getMarginRight();

                    // With no top or right margin, the button sits inside the container's
                    // top-right corner, inset 10 dp.
                    if (marginTop == 0 && marginRight == 0) {
                        closeViewParams.addRule(ALIGN_RIGHT, mContainer.getId());
                        closeViewParams.addRule(ALIGN_TOP, mContainer.getId());
                        closeViewParams.rightMargin = (int) DisplayHelper.pxFromDp(getContext(), 10);
                        closeViewParams.topMargin = (int) DisplayHelper.pxFromDp(getContext(), 10);
                    } else if (marginRight == 0) {

                        closeViewParams.addRule(ALIGN_RIGHT, mContainer.getId());
                        closeViewParams.topMargin = mContainer.getTop() + (width / 4);
                    } else if (marginTop == 0) {
                        closeViewParams.addRule(ALIGN_TOP, mContainer.getId());
                        closeViewParams.leftMargin = mContainer.getRight() - width;
                    } else {
                        // Centres the button on the container's top-right corner. For example,
                        // right 900, top 100 and width 68 give left 866 and top 66.
                        closeViewParams.leftMargin = mContainer.getRight() - (width / 2);
                        closeViewParams.topMargin = mContainer.getTop() - (width / 2);
                    }

                    mCloseView.setLayoutParams(closeViewParams);
                    ViewHelper.addViewSafe(mCloseView, UiiFrame.this);
                }
            }, 200);
        }
    }

}
