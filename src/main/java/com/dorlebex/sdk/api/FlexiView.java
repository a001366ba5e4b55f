/*
 * Shows a floating thumbnail that can be dragged and flung across its parent, cycles through
 * loaded content items, and hands taps to the content click handler. Setup runs in a fixed chain.
 * Once the SDK is initialised, either at construction or on an INIT_SDK EventBus message, the
 * style is parsed asynchronously and the config properties are read. The MovableView child and the
 * notice-me handler are then built on the UI thread, secondary assets load after the first layout,
 * and content loads after that. Showing the thumbnail starts a timed content cycle and a repeating
 * notice-me animation; hiding it, losing window visibility or focus, or detaching stops both.
 * Drag, fling and snap-to-edge all move the child by translation and keep mFlexiViewPosRect in
 * step.
 */
package com.dorlebex.sdk.api;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.dorlebex.events.EventManager;
import com.dorlebex.sdk.api.general.ContentExecutionHandler;
import com.dorlebex.sdk.api.general.ContentLogicLoader;
import com.dorlebex.sdk.api.general.EventMessage;
import com.dorlebex.sdk.api.general.animations.GenAnimator;
import com.dorlebex.sdk.api.general.assets_handling.AssetUtil;
import com.dorlebex.sdk.api.general.database.DatabaseManager;
import com.dorlebex.sdk.api.general.enums.WidgetType;
import com.dorlebex.sdk.api.general.utils.SdkSoundManager;
import com.dorlebex.sdk.api.general.utils.Utils;
import com.dorlebex.sdk.api.interfaces.FlexiViewListener;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerEventHelper;
import com.dorlebex.sdk.api.interfaces.DorlebexPlayerListener;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.dorlebex.sdk.api.structure.ContentData;
import com.dorlebex.sdk.api.structure.ContentItem;
import com.dorlebex.sdk.api.ui_views.flexi_view.FLEXI_POSITION;
import com.dorlebex.sdk.api.ui_views.flexi_view.MovableView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Fills its parent (forced in onAttachedToWindow) so that it sees touches across the whole area.
 * The floating thumbnail is the MovableView child, moved only through translationX/Y, with
 * mFlexiViewPosRect holding its bounds in this view's coordinates.
 */
public class FlexiView extends FrameLayout {

    public static final String TAG = FlexiView.class.getSimpleName();
    private static final int CONTENT_DEFAULT_REFRESH_RATE_SECONDS = 25;
    private static final long MOVE_TO_EDGE_DURATION = 400L;
    private static final float MOVE_TO_EDGE_OVERSHOOT_TENSION = 1.0f;
    /**
     * In milliseconds. It serves both as the handler post delay and as the AnimatorSet start delay
     * of each notice-me cycle.
     */
    private static final long NOTICE_DEFAULT_ANIMATION_CYCLE_INTERVAL = 2500;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Codes carried in Message.arg1 to mAnimationHandler; invokeNoticeAnimationEvent also uses
     * them to set mIsAnimateNotice before the message is queued.
     */
    private static final int START_NOTICE_ME_ANIMATION = 0;
    private static final int STOP_NOTICE_ME_ANIMATION = 1;
    /**
     * tryLock is used, so a call that finds the lock held skips setup instead of waiting. The lock
     * is held only while the async parse is launched, not until the parse completes.
     */
    private Lock raceConditionLock = new ReentrantLock();
    /**
     * Maps the ids of content items already logged as impressions to their real view index.
     * Clearing it on deactivation or on new data lets each item be logged again in the next
     * visible session.
     */
    protected HashMap<String, Integer> mContentDisplayed = new HashMap<>();
    /**
     * True from an ACTION_DOWN inside the thumbnail until the next up or cancel; it enables drag
     * moves and is what onTouchEvent returns by default.
     */
    private boolean mIsSelected = false; //for single finger
    private boolean mIsDraggable = true;
    private boolean mIsSoundEnabled = true;
    private int mUserSetDragable = -1;
    private int mUserSetClosable = -1;
    private int mUserSetSound = -1;
    /**
     * Bounds of this view, replaced in onSizeChanged; it stays empty until the first size change.
     * It is the limit for snapping and the base for start positions.
     */
    private Rect mContainerViewRect = new Rect();
    private MovableView mMovableView;
    /**
     * Bounds of the thumbnail in this view's coordinates. Drag, fling and edge animators update it
     * together with the translation, so hit tests and edge checks match what is drawn.
     */
    private Rect mFlexiViewPosRect = new Rect();
    private float mLastTouchX;
    private float mLastTouchY;
    private int mSingleFingerActivePointerId;

    /**
     * Items from the last non-empty content load; mCurrentShowingItemIndex points at the one whose
     * thumbnail is displayed.
     */
    private ArrayList<ContentItem> mShowingListContentList = new ArrayList<>();
    private int mCurrentShowingItemIndex = 0;
    private boolean mIsCyclingContent = false;
    /**
     * Kept in fields so onDetachedFromWindow can strip their update listeners and cancel the
     * fling.
     */
    private ValueAnimator mMoveEdgeAnimatorX;
    private ValueAnimator mMoveEdgeAnimatorY;
    private AnimatorSet mFlingAnimation;
    /**
     * Set by each ACTION_MOVE: a step larger than 10 px in either axis allows a fling. Otherwise a
     * detected fling only restarts the notice-me animation.
     */
    private boolean mAllowFling = true;
    /**
     * Cleared while a click is being executed and restored by ContentExecutionHandler through
     * onRestoreClick, so only one click runs at a time. Deactivation also clears it.
     */
    private boolean mAllowClickHandling = true;
    private TimeInterpolator mMoveEdgeInterpolator;
    private TimeInterpolator mFlingMoveLinearInterpolator;
    /**
     * Gate checked when the style parse finishes. setViewNotVisibleOrNotActive clears it, so a
     * parse that completes while the view is inactive is dropped and builds nothing.
     */
    private boolean mAllowViewInitiation = false;
    private boolean mIsAutoShowOnCreate = false;
    private boolean mIsAnimateNotice = false;
    private long mNoticeAnimCycleRate = NOTICE_DEFAULT_ANIMATION_CYCLE_INTERVAL;
    private long mContentRefreshRate = CONTENT_DEFAULT_REFRESH_RATE_SECONDS;
    private NoticeAnimType mNoticeAnimType;
    private AnimatorSet mNoticeAnimationSet;
    /**
     * Stays null until initNoticeAnimation runs; until then invokeNoticeAnimationEvent does
     * nothing.
     */
    private Utils.StaticHandler mAnimationHandler;
    private FLEXI_POSITION mFlexiPosition = FLEXI_POSITION.TOP_START;
    private Point mStartPointCoord = new Point(0, 0);
    private ContentLogicLoader mContentLogicLoader;
    private String mStyleId;
    /**
     * Created lazily by getMyHandlerInstance and used only for posted runnables (content cycle,
     * size-change snap). removeCallbacksAndMessages(null) on it cancels any pending cycle.
     */
    private Utils.StaticHandler mStaticHandler;
    private GestureDetector mGestureDetector;
    private JSONObject mProperties;
    private FlexiViewListener mFlexiViewListener;
    private DorlebexPlayerListener mDorlebexPlayerListener;
    private DorlebexPlayerEventHelper mDorlebexPlayerEventHelper;
    /**
     * Records at detach whether the view was still registered for INIT_SDK, so that
     * onAttachedToWindow can register again.
     */
    private boolean mIsWaitingForInit = false;

    public FlexiView(Context context) {
        super(context);
        initView();
    }

    public FlexiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FlexiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setDorlebexPlayerListener(DorlebexPlayerListener dorlebexPlayerListener) {
        mDorlebexPlayerListener = dorlebexPlayerListener;
    }

    /**
     * Called by every constructor. The content loader is created before validateLayoutAndAssets
     * can run, because the chain it starts ends in mContentLogicLoader.loadContent.
     */
    private void initView() {
        setBackgroundColor(Color.parseColor("#01ffffff"));
        initContentLoader();
        // Registered only to hear INIT_SDK when the SDK is not initialised yet;
        // validateLayoutAndAssets unregisters again, and so does a detach until the next attach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // If the SDK is already initialised, setup starts now, and validateLayoutAndAssets
        // immediately undoes the registration above.
        if (DorlebexSDK.isInitialised()) {
            validateLayoutAndAssets();
        }
        initGestureListener();
        mMoveEdgeInterpolator = new OvershootInterpolator(MOVE_TO_EDGE_OVERSHOOT_TENSION);
        mFlingMoveLinearInterpolator = new LinearOutSlowInInterpolator();

        // Forwards player open and close to mDorlebexPlayerListener only if one is set when the
        // event arrives. The helper is re-registered on attach and unregistered on detach.
        mDorlebexPlayerEventHelper = new DorlebexPlayerEventHelper(new DorlebexPlayerEventHelper.IPlayerListener() {
            @Override
            public void onOpen(boolean isMaximizedPlayer) {
                if (mDorlebexPlayerListener != null) {
                    mDorlebexPlayerListener.onPlayerOpen();
                }
            }

            @Override
            public void onClose(boolean isMaximizedPlayer) {
                if (mDorlebexPlayerListener != null) {
                    mDorlebexPlayerListener.onPlayerClose();
                }
            }
        }, WidgetType.WIDGET_TYPE_FLEXI_VIEW);
    }

    @Subscribe
    public void onHandleEvent(EventMessage event) {
        // Only INIT_SDK triggers setup; all other message types are ignored here.
        if (event.getMessageType() == EventMessage.MessageType.INIT_SDK) {
            validateLayoutAndAssets();
        }
    }

    /**
     * Starts the style parse that leads to building the thumbnail. Unregistering first means a
     * later INIT_SDK cannot run setup a second time.
     */
    private void validateLayoutAndAssets() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (this.raceConditionLock.tryLock()) {
            try {


                // Set before the async call so the callback proceeds, unless the view is
                // deactivated before the parse finishes.
                mAllowViewInitiation = true;
                AssetUtil.parseStyleAsync(getContext(), AssetUtil.ParserAsyncTask.StyleType.FLEXI_STYLE, new AssetUtil.ParserAsyncTask.IOnStyleParseListener() {
                    @Override
                    public void onParseFinished(boolean success) {

                        if (!mAllowViewInitiation) return;

                        if (success) {
                            // Properties are read from the config table under TAG, the class's
                            // simple name. If nothing is stored, the method returns and no
                            // thumbnail is ever built.
                            mProperties = DatabaseManager.getInstance(getContext())
                                    .getConfigTable()
                                    .loadProperties(TAG);
                            if (mProperties == null) return;

                            // Example: with no "flexiNoticeMeAnimRateMillis" key the value stays
                            // at 2500 ms.
                            mNoticeAnimCycleRate = mProperties.optLong("flexiNoticeMeAnimRateMillis", NOTICE_DEFAULT_ANIMATION_CYCLE_INTERVAL);

                            mContentRefreshRate = mProperties.optInt("flexiContentRefreshRateSec", CONTENT_DEFAULT_REFRESH_RATE_SECONDS) * 1000;

                            // Each flag is true only when its value is exactly 1; a missing key
                            // defaults to 1, and any other number, such as 0 or 2, gives false.
                            final boolean closable = mProperties.optInt("flexiIsClosable", 1) == 1;
                            mIsDraggable = mProperties.optInt("flexiIsDraggable", 1) == 1;
                            mIsSoundEnabled = mProperties.optInt("flexiEnableSound", 1) == 1;
                            // The pop sound is preloaded whatever "flexiEnableSound" says, in line
                            // with showFlexiInner, which plays it without checking that flag. The
                            // swap sound is preloaded only when sound is enabled.
                            File soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("flexiPopSound", null));
                            if (soundFile != null) {
                                SdkSoundManager.preloadSound(soundFile.getPath());
                            }
                            if (mIsSoundEnabled) {
                                soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("flexiContentSwapSound", null));
                                if (soundFile != null) {
                                    SdkSoundManager.preloadSound(soundFile.getPath());
                                }
                            }

                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The views are built on the UI thread because they are added
                                    // to this view's hierarchy. The cast throws ClassCastException
                                    // if the context is not an Activity.
                                    initMovableView(mProperties, closable);
                                    initNoticeAnimation(mProperties);
                                }
                            });
                        }
                    }
                });

            } finally {
                this.raceConditionLock.unlock();
            }
        }
    }

    /**
     * Builds the thumbnail child and starts the asset-then-content chain. The close button hides
     * the thumbnail, stops the notice animation and logs a close event.
     */
    private void initMovableView(JSONObject properties, boolean closable) {
        mStyleId = properties.optString("style_id");
        mMovableView = new MovableView(getContext(), properties, new MovableView.IMovableActionListener() {
            @Override
            public void onCloseClick() {
                hideFlexiView();
                invokeNoticeAnimationEvent(STOP_NOTICE_ME_ANIMATION);
                EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(),
                        mStyleId, EventManager.LOG_NORMAL_LEVEL, null, "SDK", "Click", "Close");
            }
        });
        mMovableView.showCloseBtn(closable);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Added with WRAP_CONTENT so its natural size can be measured; the listener below then
        // fixes that size.
        addView(mMovableView, viewParams);
        Utils.setOnGlobalLayoutFinishListener(mMovableView, new Utils.OnGlobalLayoutFinishedListener() {
            @Override
            public void onLayoutFinished() {
                mMovableView.bringToFront();
                // Both layout dimensions and the position rect use the measured width, so the
                // thumbnail becomes a square of that width placed at the origin until the first
                // show.
                mFlexiViewPosRect = new Rect(0, 0, mMovableView.getWidth(), mMovableView.getWidth());
                mMovableView.getLayoutParams().width = mMovableView.getWidth();
                mMovableView.getLayoutParams().height = mMovableView.getWidth();
                // Content is requested only after the secondary assets are ready, so onDataReady
                // always finds mMovableView built when it comes through this path.
                mMovableView.loadSecondaryAssets(new MovableView.IMovableAssetReadyListener() {
                    @Override
                    public void onAssetsReady() {
                        mContentLogicLoader.loadContent(getContext(), WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(), mStyleId);
                    }
                });
            }
        });
    }

    private void initContentLoader() {
        mContentLogicLoader = new ContentLogicLoader(new ContentLogicLoader.IOnContentDataReadyCallback() {
            @Override
            public void onDataReady(ContentData contentData) {
                // Null data or data with nothing to show leaves the current list and index as they
                // are.
                if (contentData == null || !contentData.isHasContentToShow()) return;

                // Clearing the map lets items in the new list be logged as impressions again.
                mContentDisplayed.clear();
                mShowingListContentList = new ArrayList<ContentItem>();
                if (mShowingListContentList.isEmpty()) {
                    mShowingListContentList.addAll(contentData.getContentDataItems());
                }
                // If the thumbnail is not built yet, the list is stored but no image is loaded and
                // no ready callback fires.
                if (mMovableView != null)
                    mMovableView.loadMainAsset(mShowingListContentList.get(mCurrentShowingItemIndex).getThumb(), new MovableView.IMovableAssetReadyListener() {
                        @Override
                        public void onAssetsReady() {
                            // onViewReady fires each time data loads and the main asset is ready;
                            // auto-show then shows the thumbnail if setAutoShow(true) was called
                            // before this point.
                            if (mFlexiViewListener != null) {
                                mFlexiViewListener.onViewReady();
                            }
                            if (mIsAutoShowOnCreate) {
                                showFlexiView();
                            }
                        }
                    });
            }

            @Override
            public void onNoContentOffers() {

            }

            @Override
            public void onLoadContentFailed() {

            }
        });
    }

    /**
     * Keeps at most one pending cycle step by clearing the handler first. A new step is scheduled
     * only if the list is non-empty, cycling is on, and both the window and the thumbnail are
     * visible.
     */
    private void startContentChangingCycle() {
        getMyHandlerInstance().removeCallbacksAndMessages(null);
        if (!mShowingListContentList.isEmpty() && mIsCyclingContent && this.getWindowVisibility() == VISIBLE && mMovableView != null
                && mMovableView.getVisibility() == VISIBLE) {
            getMyHandlerInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsCyclingContent) return;
                    // Wraps around; example with 3 items at index 2: next is 3, which is greater
                    // than size-1 = 2, so it becomes 0.
                    int nextItemIndex = mCurrentShowingItemIndex + 1;
                    if (mShowingListContentList.size() - 1 < nextItemIndex) {//reset cycling
                        nextItemIndex = 0;
                    }
                    final ContentItem contentItem = mShowingListContentList.get(nextItemIndex);
                    if (contentItem != null && mMovableView != null) {
                        final int finalNextItemIndex = nextItemIndex;
                        // The next thumbnail is prefetched with the same transformation the
                        // MovableView uses, and the index moves only when the fetch succeeds while
                        // the window is visible.
                        PicassoOk.getPicasso(getContext()).load(contentItem.getThumb())
                                .transform(mMovableView.mImageTransformation).fetch(new com.squareup.imagelib.Callback() {
                            @Override
                            public void onSuccess() {
                                if (FlexiView.this.getWindowVisibility() == VISIBLE) {
                                    mCurrentShowingItemIndex = finalNextItemIndex;
                                    mMovableView.loadMainAsset(mShowingListContentList.get(mCurrentShowingItemIndex).getThumb(), new MovableView.IMovableAssetReadyListener() {
                                        @Override
                                        public void onAssetsReady() {
                                            // Logs an impression for the new item;
                                            // mContentDisplayed limits this to once per item per
                                            // visible session.
                                            sendImpressionLog(mShowingListContentList.get(mCurrentShowingItemIndex));
                                            if (mIsSoundEnabled) {
                                                File soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("flexiContentSwapSound", null));
                                                if (soundFile != null) {
                                                    SdkSoundManager.playSound(getContext(), soundFile.getPath());
                                                }
                                            }
                                            // The next step is scheduled only after the new image
                                            // is shown, so each interval counts from the moment of
                                            // the previous swap.
                                            startContentChangingCycle();//continue cycling content
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onError() {
                                // On a failed fetch the index stays the same, and the same item is
                                // tried again one interval later.
                                if (FlexiView.this.getWindowVisibility() == VISIBLE) {
                                    startContentChangingCycle();//continue cycling content
                                }
                            }
                        });
                    }
                }
            }, mContentRefreshRate);
        }
    }

    /**
     * Read at each show through calculateStartPositionCoordinates, so a change takes effect the
     * next time the thumbnail appears.
     */
    public void setFlexiViewInitialPosition(FLEXI_POSITION position) {
        mFlexiPosition = position;
    }

    /**
     * Only checked when content data arrives, so it must be set before the load finishes to have
     * any effect.
     */
    public void setAutoShow(boolean autoShow) {
        mIsAutoShowOnCreate = autoShow;
    }

    /**
     * These three setters do nothing; dragging, sound and the close button come from the
     * "flexiIsDraggable", "flexiEnableSound" and "flexiIsClosable" style properties.
     */
    @Deprecated
    public void setDraggable(boolean isDraggable) {

    }

    @Deprecated
    public void setSoundEnabled(boolean enabled) {

    }

    @Deprecated
    public void setClosable(boolean isClosable) {
    }

    public void showFlexiView() {
        // Does nothing until both the thumbnail exists and content has loaded, and does nothing if
        // the thumbnail is already visible.
        if (mMovableView != null && !mShowingListContentList.isEmpty()) {
            if (mMovableView.getVisibility() != VISIBLE) {
                showFlexiInner();
            }
        }
    }

    private void showFlexiInner() {
        // Plays a 700 ms grow with bounce. Position is set at animation start, so it uses the
        // container size at that moment.
        GenAnimator.playGrowAnimation(mMovableView, 700L, 0L, new BounceInterpolator(), new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //calculate position
                calculateStartPositionCoordinates();
                // The rect's height comes from getHeight, while the start point uses only getWidth
                // for vertical offsets (see calculateStartPositionCoordinates).
                mFlexiViewPosRect = new Rect(mStartPointCoord.x, mStartPointCoord.y,
                        mStartPointCoord.x + mMovableView.getWidth(), mStartPointCoord.y + mMovableView.getHeight());
                mMovableView.setTranslationX(mStartPointCoord.x);
                mMovableView.setTranslationY(mStartPointCoord.y);

                // The thumbnail becomes visible only if the window is visible; otherwise
                // onAnimationEnd sees it invisible and neither activates cycling nor reports
                // onViewVisible.
                if (FlexiView.this.getWindowVisibility() == VISIBLE) {
                    mMovableView.setVisibility(VISIBLE);
                    FlexiView.this.requestFocus();
                    FlexiView.this.bringToFront();
                    mMovableView.bringToFront();
                    mMovableView.postInvalidate();
                    File soundFile = AssetUtil.getAssetFile(getContext(), mProperties.optString("flexiPopSound", null));
                    if (soundFile != null) {
                        SdkSoundManager.playSound(getContext(), soundFile.getAbsolutePath());
                    }

                    setBackgroundColor(Color.TRANSPARENT);
                    EventManager.getInstance(getContext()).logEvent(getContext(), WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(),
                            mStyleId, EventManager.LOG_CRITICAL_LEVEL, "Sponsored Content", "Widget View", "Flexi View");
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mMovableView.getVisibility() == VISIBLE) {
                    FlexiView.this.setViewVisibleAndActive();
                    if (mFlexiViewListener != null) {
                        mFlexiViewListener.onViewVisible();
                    }
                    // The item on screen when the show ends gets its impression here; later items
                    // get theirs from the content cycle.
                    sendImpressionLog(mShowingListContentList.get(mCurrentShowingItemIndex));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Hides only a visible thumbnail with content loaded. INVISIBLE keeps its layout size, so a
     * later show can reuse its width and height.
     */
    public void hideFlexiView() {
        if (mMovableView != null && !mShowingListContentList.isEmpty()) {
            if (mMovableView.getVisibility() == VISIBLE) {
                GenAnimator.playShrinkAnimation(mMovableView, 470L, new AnticipateInterpolator(), new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mMovableView.setVisibility(INVISIBLE);
                        // Deactivating stops cycling and the notice animation and clears the
                        // impression record, so showing it again logs impressions anew.
                        setViewNotVisibleOrNotActive();
                        if (mFlexiViewListener != null) {
                            mFlexiViewListener.onViewHidden();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }

    public boolean getIsFlexiViewVisible() {
        // Returns true while no thumbnail has been built, not only when one is on screen.
        return mMovableView == null || mMovableView.getVisibility() == VISIBLE;
    }

    /**
     * A tap plays the click animation, and the current item is handled only when that animation
     * ends. Flings go to animateFling only when dragging is enabled.
     */
    private void initGestureListener() {
        mGestureDetector = new GestureDetector(getContext(),
                new GestureListener(new GestureListener.IOnGestureEventsListener() {
                    @Override
                    public void onClick() {
                        GenAnimator.playClickAnimation(mMovableView,
                                new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Reads the item at the index current when the animation
                                        // ends, which may differ from the item that was tapped if
                                        // a swap happened in between.
                                        handleClick(mShowingListContentList.get(mCurrentShowingItemIndex));
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }

                    @Override
                    public void onFling(float distX, float distY) {
                        if (mIsDraggable) {
                            if (mAllowFling) {
                                animateFling(distX, distY);
                            } else {
                                // A fling after small move steps does not move the thumbnail; it
                                // only restarts the notice-me loop.
                                invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);
                            }
                        }
                    }
                })
        );
    }

    private void handleClick(ContentItem contentItem) {
        // Returns at once while a previous click is still running or the view is inactive.
        if (contentItem == null || !mAllowClickHandling) return;

        if (mAllowClickHandling) {
            mAllowClickHandling = false;
            ContentExecutionHandler.handleContentItemClick(
                    getContext(),
                    contentItem,
                    WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(), mStyleId, 0, true, new ContentExecutionHandler.IOnHandleClickListener() {
                        @Override
                        public void onRestoreClick() {
                            mAllowClickHandling = true;
                        }
                    }
            );
        }
    }

    private void setViewVisibleAndActive() {
        // Activates only when this view and the thumbnail are both VISIBLE. It is called on window
        // visibility, focus gain and the end of the show animation, so repeated calls restart the
        // cycle timer.
        if (getVisibility() == VISIBLE && mMovableView != null && mMovableView.getVisibility() == VISIBLE) {
            mIsCyclingContent = true;
            mAllowViewInitiation = true;
            mAllowClickHandling = true;
            invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);
            startContentChangingCycle();
        }
    }

    private void setViewNotVisibleOrNotActive() {
        // The reverse of activation: clears the gates, cancels any fling, stops the notice loop
        // and drops pending cycle steps.
        mAllowViewInitiation = false;
        mIsCyclingContent = false;
        mAllowClickHandling = false;
        if (mFlingAnimation != null) {
            mFlingAnimation.cancel();
        }
        invokeNoticeAnimationEvent(STOP_NOTICE_ME_ANIMATION);
        mContentDisplayed.clear();
        getMyHandlerInstance().removeCallbacksAndMessages(null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Works together with onWindowFocusChanged; for example a dialog taking window focus stops
        // cycling until focus returns.
        if (visibility == VISIBLE) {
            setViewVisibleAndActive();
        } else if (visibility == GONE || visibility == INVISIBLE) {
            setViewNotVisibleOrNotActive();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            setViewVisibleAndActive();
        } else {
            setViewNotVisibleOrNotActive();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing update listeners stops the edge animators from moving the thumbnail after
        // detach, even if they are still running.
        if (mMoveEdgeAnimatorX != null) {
            mMoveEdgeAnimatorX.removeAllUpdateListeners();
        }
        if (mMoveEdgeAnimatorY != null) {
            mMoveEdgeAnimatorY.removeAllUpdateListeners();
        }
        if (mFlingAnimation != null) {
            mFlingAnimation.cancel();
        }
        setViewNotVisibleOrNotActive();
        getMyHandlerInstance().removeCallbacksAndMessages(null);
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.unRegister();
        }
        // Only a view still registered, which means still waiting for INIT_SDK, is marked to
        // register again on the next attach.
        mIsWaitingForInit = EventBus.getDefault().isRegistered(this);
        if (mIsWaitingForInit) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // Restores the player helper registration removed in onDetachedFromWindow.
        super.onAttachedToWindow();
        if (mDorlebexPlayerEventHelper != null) {
            mDorlebexPlayerEventHelper.register();
        }
        // A view that was still waiting for INIT_SDK when detached waits again, as initView does.
        if (mIsWaitingForInit) {
            mIsWaitingForInit = false;
            EventBus.getDefault().register(this);
            if (DorlebexSDK.isInitialised()) {
                validateLayoutAndAssets();
            }
        }
        if (getLayoutParams() == null) return;

        boolean relayout = false;
        // Forces MATCH_PARENT in both dimensions so this view covers its parent and
        // mContainerViewRect equals that area. The relayout runs only when something changed.
        if (getLayoutParams().height != LayoutParams.MATCH_PARENT) {
            getLayoutParams().height = LayoutParams.MATCH_PARENT;
            relayout = true;
        }
        if (getLayoutParams().width != LayoutParams.MATCH_PARENT) {
            getLayoutParams().width = LayoutParams.MATCH_PARENT;
            relayout = true;
        }

        if (relayout) {
            this.requestLayout();
            this.postInvalidate();
            this.bringToFront();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouchEvent(event);
    }

    /**
     * Returning true claims the gesture so later MOVE and UP events arrive here. A down outside
     * the thumbnail returns false, and by Android's dispatch rules the rest of that gesture then
     * goes to views underneath.
     */
    private boolean handleTouchEvent(MotionEvent event) {

        // Before the thumbnail exists every event returns mIsSelected, which nothing can have set
        // yet, so touches pass through.
        if (mMovableView == null) return mIsSelected;
        boolean result = mIsSelected;
        int maskAction = MotionEventCompat.getActionMasked(event);
        if (mIsDraggable) {
            // In draggable mode every event reaches the detector first, so taps and flings are
            // recognised alongside the manual drag below.
            mGestureDetector.onTouchEvent(event);

            // Use the pointer ID to find the index of the active pointer
            // and fetch its position
            if (maskAction == MotionEvent.ACTION_DOWN) {
                if (mMovableView.getVisibility() != VISIBLE) return false;
                // A new touch stops the notice animation and cancels any running fling, so the
                // finger takes over from where the thumbnail stands now.
                invokeNoticeAnimationEvent(STOP_NOTICE_ME_ANIMATION);

                if (mFlingAnimation != null) {
                    mFlingAnimation.cancel();
                }
                // Only a single-pointer down can select the thumbnail.
                if (event.getPointerCount() <= 1) {
                    final int pointerIndex = MotionEventCompat.getActionIndex(event);

                    mLastTouchX = MotionEventCompat.getX(event, pointerIndex);
                    mLastTouchY = MotionEventCompat.getY(event, pointerIndex);

                    // Save the ID of this pointer
                    mSingleFingerActivePointerId = event.getPointerId(pointerIndex);

                    // check selected
                    if (mFlexiViewPosRect.contains((int) mLastTouchX, (int) mLastTouchY)) {
                        result = true;
                        mIsSelected = true;
                        mMovableView.playOrStopTheGifAnimationIfExists(false);
                    }
                }
            } else if (maskAction == MotionEvent.ACTION_MOVE) {
                if (mMovableView.getVisibility() != VISIBLE) return false;

                if (mIsDraggable && mIsSelected && event.getPointerCount() <= 1) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(event, mSingleFingerActivePointerId);
                    // If the tracked pointer is not in this event, the move is ignored.
                    if (pointerIndex == -1) return result;
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float y = MotionEventCompat.getY(event, pointerIndex);
                    // Calculate the distance moved
                    final int dx = (int) (x - mLastTouchX);
                    final int dy = (int) (y - mLastTouchY);
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mFlexiViewPosRect.top += dy;
                    mFlexiViewPosRect.left += dx;
                    mFlexiViewPosRect.bottom += dy;
                    mFlexiViewPosRect.right += dx;

                    mMovableView.setTranslationX(mFlexiViewPosRect.left);
                    mMovableView.setTranslationY(mFlexiViewPosRect.top);

                    // Example: dx 12 allows a fling; dx 4 with dy -3 disallows it, so the decision
                    // depends on the last move step before lift-off.
                    if (Math.max(Math.abs(dx), Math.abs(dy)) > 10) {
                        mAllowFling = true;
                    } else {
                        mAllowFling = false;
                    }
                }
            } else if (maskAction == MotionEvent.ACTION_UP || maskAction == MotionEvent.ACTION_CANCEL) {
                mSingleFingerActivePointerId = INVALID_POINTER_ID;
                mIsSelected = false;
                result = false;
                // Snaps back only when part of the thumbnail lies outside this view.
                if (!mContainerViewRect.contains(mFlexiViewPosRect)) {
                    fixLeftRightEdgeAlignmentIfNeeded();
                    fixTopBottomEdgeAlignmentIfNeeded();
                }
                invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);
                // The GIF resumes here only when no fling has started (the detector, fed this up
                // above, starts one); a fling resumes it when it ends.
                if (mMovableView.getVisibility() == VISIBLE && (mFlingAnimation == null || !mFlingAnimation.isStarted())) {
                    mMovableView.playOrStopTheGifAnimationIfExists(true); //play gif animation
                }
            }
        } else { //handle click only
            // Click-only mode: events are passed to the detector only when inside the thumbnail,
            // so taps work, and onFling ignores flings because dragging is off.
            if (mMovableView.getVisibility() != VISIBLE) return false;
            if (event.getPointerCount() <= 1) {
                // get position
                final int pointerIndex = MotionEventCompat.getActionIndex(event);

                mLastTouchX = MotionEventCompat.getX(event, pointerIndex);
                mLastTouchY = MotionEventCompat.getY(event, pointerIndex);

                // check selected
                if (mFlexiViewPosRect.contains((int) mLastTouchX, (int) mLastTouchY)) {
                    result = true;
                    mGestureDetector.onTouchEvent(event);
                }
            }
        }
        return result;
    }

    /**
     * Animates the thumbnail back inside horizontally, with the left edge checked first. Example:
     * container right 1080, width 200, left 950 (right 1150) animates from 950 to 880; left -30
     * animates to 0.
     */
    private void fixLeftRightEdgeAlignmentIfNeeded() {
        int currentX = 0;
        int goalPositionX = 0;
        boolean animateX = false;
        if (mFlexiViewPosRect.left < 0) {
            currentX = mFlexiViewPosRect.left;
            goalPositionX = 0;
            animateX = true;
        } else if (mFlexiViewPosRect.right > mContainerViewRect.right) {
            currentX = mFlexiViewPosRect.left; //left is smaller
            goalPositionX = mContainerViewRect.right - mMovableView.getWidth();
            animateX = true;
        }

        // Each call creates a new animator that replaces the field's reference. The 400 ms
        // overshoot lets it pass slightly beyond the goal before settling.
        if (animateX) {
            mMoveEdgeAnimatorX = ValueAnimator.ofInt(currentX, goalPositionX);
            mMoveEdgeAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translate = (int) animation.getAnimatedValue();
                    mFlexiViewPosRect.left = translate;
                    mFlexiViewPosRect.right = mMovableView.getWidth() + translate;
                    mMovableView.setTranslationX(mFlexiViewPosRect.left);
                }
            });
            mMoveEdgeAnimatorX.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimatorX.setDuration(MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimatorX.start();
        }
    }

    /**
     * Vertical counterpart, with the top edge checked first. Example: container bottom 1920,
     * height 200, top 1800 animates to 1720; top -50 animates to 0.
     */
    private void fixTopBottomEdgeAlignmentIfNeeded() {
        int currentY = 0;
        int goalPositionY = 0;
        boolean animateY = false;
        if (mFlexiViewPosRect.top < 0) {
            currentY = mFlexiViewPosRect.top;
            goalPositionY = 0;
            animateY = true;
        } else if (mFlexiViewPosRect.bottom > mContainerViewRect.bottom) {
            currentY = mFlexiViewPosRect.top; //top is smaller
            goalPositionY = mContainerViewRect.bottom - mMovableView.getHeight();
            animateY = true;
        }
        if (animateY) {
            mMoveEdgeAnimatorY = ValueAnimator.ofInt(currentY, goalPositionY);
            mMoveEdgeAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int translate = (int) animation.getAnimatedValue();
                    mFlexiViewPosRect.top = translate;
                    mFlexiViewPosRect.bottom = mMovableView.getHeight() + translate;
                    mMovableView.setTranslationY(mFlexiViewPosRect.top);
                }
            });
            mMoveEdgeAnimatorY.setDuration(MOVE_TO_EDGE_DURATION);
            mMoveEdgeAnimatorY.setInterpolator(mMoveEdgeInterpolator);
            mMoveEdgeAnimatorY.start();
        }
    }

    /**
     * The move distance is the finger displacement reported by GestureListener, added again over
     * 300 ms. Example: left 100, top 500 with distance (250,-40) ends at (350,460); the snap then
     * brings it back inside if needed.
     */
    private void animateFling(double distX, double distY) {
        if (mFlingAnimation != null) {
            mFlingAnimation.cancel();
        }
        if (mMovableView == null) return;

        mFlingAnimation = new AnimatorSet();

        ValueAnimator xAnimator = ValueAnimator.ofInt(mFlexiViewPosRect.left, (int) (mFlexiViewPosRect.left + distX));
        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int translate = (int) animation.getAnimatedValue();
                mFlexiViewPosRect.left = translate;
                mFlexiViewPosRect.right = mMovableView.getWidth() + translate;
                mMovableView.setTranslationX(mFlexiViewPosRect.left);
            }
        });
        xAnimator.setDuration(300);
        xAnimator.setInterpolator(mFlingMoveLinearInterpolator);

        ValueAnimator yAnimator = ValueAnimator.ofInt(mFlexiViewPosRect.top, (int) (mFlexiViewPosRect.top + distY));
        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int translate = (int) animation.getAnimatedValue();
                mFlexiViewPosRect.top = translate;
                mFlexiViewPosRect.bottom = mMovableView.getHeight() + translate;
                mMovableView.setTranslationY(mFlexiViewPosRect.top);
            }
        });
        yAnimator.setDuration(300);
        yAnimator.setInterpolator(mFlingMoveLinearInterpolator);

        mFlingAnimation.playTogether(xAnimator, yAnimator);
        mFlingAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the fling finishes, the thumbnail snaps back inside if it ended outside and
                // the GIF paused at touch-down resumes.
                if (!mContainerViewRect.contains(mFlexiViewPosRect)) {
                    fixLeftRightEdgeAlignmentIfNeeded();
                    fixTopBottomEdgeAlignmentIfNeeded();
                }
                mMovableView.playOrStopTheGifAnimationIfExists(true); //start gif animation if exists
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled fling, for example by a new touch, still snaps back inside if it was
                // left outside.
                if (!mContainerViewRect.contains(mFlexiViewPosRect)) {
                    fixLeftRightEdgeAlignmentIfNeeded();
                    fixTopBottomEdgeAlignmentIfNeeded();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mFlingAnimation.start();
    }

    private void initNoticeAnimation(JSONObject properties) {
        //init animation type from the style properties
        mNoticeAnimType = NoticeAnimType.values()[properties.optInt("flexiNoticeMeAnimType", 0)];
        // The handler is built once, on the main looper. START waits mNoticeAnimCycleRate and then
        // starts the set unless it is running; STOP clears the flag and ends the set, which jumps
        // it to its final values.
        if (mAnimationHandler == null) {
            mAnimationHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message == null) return;
                    switch (message.arg1) {
                        case START_NOTICE_ME_ANIMATION:
                            // Checked again when the message is handled, so a START queued before
                            // a hide or a loss of window visibility does nothing.
                            if (mIsAnimateNotice && FlexiView.this.getWindowVisibility() == VISIBLE) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The guard stops queued START messages from starting a
                                        // set that is already running.
                                        if (mIsAnimateNotice && (mNoticeAnimationSet == null || !mNoticeAnimationSet.isStarted())) {
                                            createAnimationInstance();
                                            mNoticeAnimationSet.start();
                                        }
                                    }
                                }, mNoticeAnimCycleRate);
                            }
                            break;
                        case STOP_NOTICE_ME_ANIMATION:
                            mIsAnimateNotice = false;
                            if (mNoticeAnimationSet != null) {
                                mNoticeAnimationSet.end(); //go to end
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * PULSE, SWING and FLASH build their set once and reuse it; BOUNCE and TADA cancel the old set
     * and build a new one each cycle. The listener and start delay are applied only to a newly
     * built set.
     */
    private void createAnimationInstance() {
        boolean isResetVals = true;
        switch (mNoticeAnimType) {
            case PULSE:
                if (mNoticeAnimationSet == null) {
                    mNoticeAnimationSet = GenAnimator.flexiPulseAnimation(mMovableView, 1000, new FastOutSlowInInterpolator());
                } else {
                    isResetVals = false;
                }
                break;
            case SWING:
                if (mNoticeAnimationSet == null) {
                    mNoticeAnimationSet = GenAnimator.flexiSwingAnimation(mMovableView, 800, null);
                } else {
                    isResetVals = false;
                }
                break;
            case BOUNCE:
                if (mNoticeAnimationSet != null) {
                    mNoticeAnimationSet.cancel();
                }
                mNoticeAnimationSet = null;
                mNoticeAnimationSet = GenAnimator.flexiBounceAnimation(mMovableView, 800, null);
                break;
            case FLASH:
                if (mNoticeAnimationSet == null) {
                    mNoticeAnimationSet = GenAnimator.flexiFlashAnimation(mMovableView, 800, null);
                } else {
                    isResetVals = false;
                }
                break;
            case TADA:
                if (mNoticeAnimationSet != null) {
                    mNoticeAnimationSet.cancel();
                }
                mNoticeAnimationSet = null;
                mNoticeAnimationSet = GenAnimator.flexiTadaAnimation(mMovableView, 900, null);
                break;
        }

        if (isResetVals) {
            // With the handler post delay this gives each cycle two waits; at the default of 2500
            // ms, 5000 ms pass between one end and the next visible motion.
            mNoticeAnimationSet.setStartDelay(mNoticeAnimCycleRate);
            // Clearing listeners first leaves exactly one loop listener on the set.
            mNoticeAnimationSet.removeAllListeners();
            mNoticeAnimationSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Each cycle's end queues the next START, which forms the loop; stopping
                    // clears mIsAnimateNotice, so the loop ends after the current set.
                    if (mIsAnimateNotice) {
                        invokeNoticeAnimationEvent(START_NOTICE_ME_ANIMATION);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling drops all pending messages and posted runnables on the animation
                    // handler, including a queued next cycle.
                    mAnimationHandler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * The flag is set synchronously, before the message is queued, so runnables already posted see
     * the new state at once.
     */
    private void invokeNoticeAnimationEvent(int action) {
        if (mAnimationHandler == null) return;
        if (action == START_NOTICE_ME_ANIMATION) {
            mIsAnimateNotice = true;
        } else if (action == STOP_NOTICE_ME_ANIMATION) {
            mIsAnimateNotice = false;
        }
        Message message = Message.obtain();
        message.arg1 = action;
        mAnimationHandler.sendMessage(message);
    }

    /**
     * Lookup is by ordinal through values(), so declaration order must match the stored
     * "flexiNoticeMeAnimType" numbers; the id field is not read for lookup.
     */
    private enum NoticeAnimType {
        PULSE(0),
        SWING(1),
        BOUNCE(2),
        FLASH(3),
        TADA(4);
        private int id;

        NoticeAnimType(int id) {
            this.id = id;
        }
    }

    /**
     * Logs at most once per item id until mContentDisplayed is cleared. Promoted items use the
     * sponsored event with advertiser id, and others use the organic event.
     */
    private void sendImpressionLog(ContentItem contentItem) {
        if (contentItem == null || mContentDisplayed == null || mContentDisplayed.containsKey(contentItem.getId()))
            return;

        // Items flagged to avoid auto impressions skip the event log but are still recorded in the
        // map and still send their beacon.
        if (!contentItem.getIsAvoidAutoImpression()) {
            if (contentItem.isPromoted()) {
                EventManager.getInstance(getContext()).logSponsoredContentImpressionEvent(getContext(), WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(),
                        mStyleId, "Impression", contentItem.getName(), contentItem.getAdvertiserID(), contentItem.getId(),
                        contentItem.getRealViewIndex());

            } else {
                EventManager.getInstance(getContext()).logOrganicContentImpressionEvent(getContext(), WidgetType.WIDGET_TYPE_FLEXI_VIEW.getStringValue(),
                        mStyleId, "Impression", contentItem.getName(), contentItem.getId(),
                        contentItem.getRealViewIndex());
            }
        }

        mContentDisplayed.put(contentItem.getId(), contentItem.getRealViewIndex());
        if (contentItem.getThirdPartyImpressionBeacon() != null) {
            // Fires the item's impression beacon URL as an async GET with a null callback.
            BaseConnectionClient.makeAsyncGet(contentItem.getThirdPartyImpressionBeacon(), null);
        }
    }

    /**
     * Created lazily on the main looper; its handleMessage is empty because only posted runnables
     * are used.
     */
    private Utils.StaticHandler getMyHandlerInstance() {
        if (mStaticHandler == null) {
            mStaticHandler = new Utils.StaticHandler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                }
            };
        }
        return mStaticHandler;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Updates the limit rect and, after 300 ms, snaps the thumbnail inside. Example: a change to
     * height 1080 with top 1700 and height 200 (bottom 1900) animates top to 880.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //update limit rect
        mContainerViewRect = new Rect(0, 0, w, h);
        if (mMovableView != null) {
            getMyHandlerInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMovableView != null) {
                        fixLeftRightEdgeAlignmentIfNeeded();
                        fixTopBottomEdgeAlignmentIfNeeded();
                    }
                }
            }, 300L);
        }
    }

    /**
     * Turns mFlexiPosition into a translation for the top-left corner. Example: container 1080
     * wide with a thumbnail 200 wide gives x = 540 - 100 = 440 for TOP_CENTER and x = 880 for
     * TOP_END.
     */
    private void calculateStartPositionCoordinates() {
        if (mMovableView == null || mContainerViewRect == null) return;
        switch (mFlexiPosition) {
            case TOP_START:
                mStartPointCoord = new Point(0, 0);
                break;
            case TOP_CENTER:
                mStartPointCoord = new Point(mContainerViewRect.width() / 2 - mMovableView.getWidth() / 2, 0);
                break;
            case TOP_END:
                mStartPointCoord = new Point(mContainerViewRect.width() - mMovableView.getWidth(), 0);
                break;
            case MIDDLE_START:
                // Vertical offsets use the thumbnail width; for a square thumbnail of width 200 in
                // a container 1920 high, MIDDLE_START gives y = 960 - 100 = 860.
                mStartPointCoord = new Point(0, mContainerViewRect.height() / 2 - mMovableView.getWidth() / 2);
                break;
            case MIDDLE_CENTER:
                mStartPointCoord = new Point(mContainerViewRect.width() / 2 - mMovableView.getWidth() / 2, mContainerViewRect.height() / 2 - mMovableView.getWidth() / 2);
                break;
            case MIDDLE_END:
                mStartPointCoord = new Point(mContainerViewRect.width() - mMovableView.getWidth(), mContainerViewRect.height() / 2 - mMovableView.getWidth() / 2);
                break;
            case BOTTOM_START:
                mStartPointCoord = new Point(0, mContainerViewRect.height() - mMovableView.getWidth());
                break;
            case BOTTOM_CENTER:
                mStartPointCoord = new Point(mContainerViewRect.width() / 2 - mMovableView.getWidth() / 2, mContainerViewRect.height() - mMovableView.getWidth());
                break;
            case BOTTOM_END:
                mStartPointCoord = new Point(mContainerViewRect.width() - mMovableView.getWidth(), mContainerViewRect.height() - mMovableView.getWidth());
                break;
        }
    }

    public void setOnFlexiViewEventListener(FlexiViewListener eventListener) {
        this.mFlexiViewListener = eventListener;
    }

    /**
     * Static, so it refers back to the view only through the listener it is given.
     */
    private static final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 130;
        IOnGestureEventsListener mEventListener;

        public GestureListener(IOnGestureEventsListener eventListener) {
            this.mEventListener = eventListener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets GestureDetector keep tracking the gesture, so taps
            // and flings can be reported.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires on the single tap-up without waiting for double-tap confirmation, so a double
            // tap also produces a click first.
            mEventListener.onClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        /**
         * Reports a fling only when speed exceeds 130 px/s on some axis and displacement exceeds
         * 100 px on some axis. Example: velocityX 900 with displacement (250,-40) reports
         * (250,-40), while displacement (60,80) reports nothing.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float distX, distY;
            if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) > SWIPE_VELOCITY_THRESHOLD) {
                distX = e2.getX() - e1.getX();
                distY = e2.getY() - e1.getY();
                if (Math.max(Math.abs(distX), Math.abs(distY)) > SWIPE_THRESHOLD) {
                    mEventListener.onFling(distX, distY);
                }
            }
            return false;
        }

        public interface IOnGestureEventsListener {
            void onClick();

            void onFling(float distX, float distY);
        }
    }
}
