/*
 * Runs one MRAID ad inside an MraidWebView. It loads markup directly or through the URL loader,
 * places the view in a container, and pushes state into the page as injected calls on
 * window.mraidbridge. Going the other way, MraidWebViewClient holds the controller weakly and
 * forwards page-ready, navigation and error events to it. mraid: URLs are parsed by
 * handleCommandUrl, dispatched by executeCommand to an MraidListener, and followed by
 * resetContent. lastProperties caches the last viewport sent so only changes are re-sent. After
 * destroy the web view is null, and the methods that reach it do nothing or return false.
 */
package com.nornera.android.ads.mraid;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdWebViewListener;
import com.nornera.android.ads.core.AdsDataLoader;
import com.nornera.android.ads.exception.MraidException;
import com.nornera.android.ads.private_.AdLayout;
import com.nornera.android.ads.private_.CustomClosePosition;
import com.nornera.android.ads.private_.MraidAd;
import com.nornera.android.ads.private_.MraidCommand;
import com.nornera.android.ads.private_.MraidFeature;
import com.nornera.android.ads.private_.MraidState;
import com.nornera.android.ads.private_.OrientationProperties;
import com.nornera.android.ads.private_.PlacementType;
import com.nornera.android.ads.private_.ServiceLocator;
import com.nornera.android.ads.private_.ViewHelper;
import com.nornera.android.ads.private_.ViewportState;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.private_.Size;
import com.nornera.android.core.util.DisplayInfo;
import com.nornera.android.core.util.ParamParser;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.core.util.UriParser;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;

public class MraidController
{
    private static final String TAG = LogHelper.makeTag(MraidController.class);

    /**
     * Supplies the screen density used to turn the ad's size into pixels for centered attachment.
     */
    private DisplayInfo displayInfo;
    private AdsDataLoader urlLoader;
    @VisibleForTesting
    protected MraidWebView webView;
    @VisibleForTesting
    protected
    @Nullable MraidListener listener;
    /**
     * Copy of the viewport state last pushed to the page; null means the next updateViewportState
     * sends every value again.
     */
    private ViewportState lastProperties;
    @VisibleForTesting
    protected String currentUrl;

    @UiThread
    public MraidController(@NonNull Context context)
    {
        // A MutableContextWrapper lets the view's base context be replaced later without
        // recreating the web view.
        webView = new MraidWebView(new MutableContextWrapper(context));
        // The client keeps only a weak reference back to this controller, so web view callbacks do
        // not keep the controller alive.
        webView.setAdWebViewClient(new MraidWebViewClient(this));

        displayInfo = ServiceLocator.getDisplayInfo();
        urlLoader = ServiceLocator.getUrlLoader();
    }

    public void setListener(@Nullable MraidListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns true only when the web view accepted the ad; a null ad or a destroyed controller
     * gives false and leaves the viewport cache untouched.
     */
    @UiThread
    public boolean loadAd(MraidAd ad)
    {
        // Default as false
        boolean isLoading = false;

        if (webView != null && ad != null)
        {
            isLoading = webView.loadAd(ad, ad.getContent());
        }

        if (isLoading)
        {
            // A new page knows nothing of earlier viewport values, so the cache is cleared and the
            // next update re-sends all of them.
            lastProperties = null;
        }

        return isLoading;
    }

    /**
     * Returns true once the download has been requested, not once the page has loaded; the result
     * reaches the web view later on the main thread.
     */
    public boolean loadContent(String content)
    {
        if (webView == null)
        {
            return false;
        }

        urlLoader.downloadText(content, new ResultCallback<String>()
        {

            @Override
            public void onSuccess(final String result)
            {
                // Download callbacks may arrive off the main thread, while the web view must be
                // touched on it.
                ThreadUtils.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The controller may have been destroyed while the download ran.
                        if (webView != null)
                        {
                            webView.loadContent(result);
                        }
                    }
                });

            }

            @Override
            public void onError(final NorneRaException error)
            {
                ThreadUtils.runOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With no listener the failure is neither logged nor reported.
                        if (listener != null)
                        {
                            AdError.logError(error);
                            listener.onError(MraidController.this, AdError.fromThrowable(error));
                        }
                    }
                });

            }
        });

        return true;
    }

    /**
     * Reached from MraidWebViewClient.onWebViewReady.
     */
    protected void onPageFinished()
    {
        if (listener != null)
        {
            listener.onReady(this);
        }
    }

    protected void onPageError(AdError error)
    {
        if (listener != null)
        {
            listener.onError(this, error);
        }
    }

    protected void handleCommandUrl(String url, boolean overwritten)
    {
        MraidCommand mraidCommand = null;
        try
        {
            URI uri = new URI(url);

            if (isMraidUri(uri))
            {
                currentUrl = url;

                mraidCommand = commandFromUri(uri);

                Map<String, Object> params = UriParser.parseQuery(uri);

                executeCommand(mraidCommand, params, overwritten);

                resetContent();

            }
            else if (listener != null)
            {
                listener.onOpen(url);
            }

        }
        catch (Exception e)
        {
            // A malformed URL, or an exception thrown before the command was resolved, leaves
            // mraidCommand null and is ignored silently. Once a command is known, its failure is
            // reported to the page through fireErrorEvent.
            if (mraidCommand != null)
            {
                fireErrorEvent(mraidCommand, e.getMessage());
                resetContent();
            }
        }

    }

    public MraidWebView getWebView()
    {
        return webView;
    }

    @UiThread
    public boolean attachTo(@Nullable ViewGroup container)
    {
        return attachTo(container, false);
    }

    @UiThread
    public boolean attachTo(@Nullable ViewGroup container, boolean isCentered)
    {
        // Centering sizes the view from the ad's layout; with no ad layout it falls back to a
        // centered WRAP_CONTENT size.
        ViewGroup.LayoutParams params = isCentered && webView != null ? createLayoutParams(container, webView.getAd()) :
                createLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return attachView(container, params);
    }

    @UiThread
    public boolean attachView(@Nullable ViewGroup container, @Nullable ViewGroup.LayoutParams layoutParams)
    {
        boolean viewAttached = false;

        if (webView != null && container != null && layoutParams != null)
        {
            // An already-parented view, or a call off the main thread, leaves the container
            // untouched and returns false.
            if (!isAttached() && Validator.isMainThread())
            {
                // bindTo runs before addView.
                webView.bindTo(container);
                container.addView(webView, layoutParams);
                viewAttached = true;
            }
        }

        return viewAttached;
    }

    @UiThread
    public boolean tryAttachTo(@Nullable ViewGroup container, boolean isCentered)
    {
        ViewGroup.LayoutParams params = isCentered && webView != null ? createLayoutParams(container, webView.getAd()) :
                createLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return tryAttachView(container, params);
    }

    @UiThread
    public boolean tryAttachView(@Nullable ViewGroup container, @Nullable ViewGroup.LayoutParams layoutParams)
    {
        boolean viewAttached = false;

        // Unlike attachView, this also needs ViewHelper to approve the web view before any attach
        // is tried.
        if (Validator.isMainThread())
        {
            boolean safeToAttach = webView != null && ViewHelper.isSafeToAttach(webView);

            if (safeToAttach)
            {
                viewAttached = attachView(container, layoutParams);
            }
        }

        return viewAttached;
    }

    public boolean isAttached()
    {
        // Attached means only that the web view currently has a parent.
        return webView != null && webView.getParent() != null;
    }

    private ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup container, @Nullable AdLayout adLayout)
    {
        ViewGroup.LayoutParams layoutParams;

        if (adLayout != null)
        {
            Size size = adLayout.getSize();

            // The ad's size is scaled by density and truncated: 320x50 at density 1.5 gives
            // 480x75, and 321 at 1.5 gives 481.
            layoutParams = createLayoutParams(container, (int) (size.width * displayInfo.getDensity()), (int) (size.height * displayInfo.getDensity()),
                    Gravity.CENTER);
        }
        else
        {

            layoutParams = createLayoutParams(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }

        return layoutParams;
    }

    /**
     * Gravity 0 means no gravity is set.
     */
    private static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup container, int w, int h)
    {
        return createLayoutParams(container, w, h, 0);
    }

    private static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup container, int w, int h, int gravity)
    {
        ViewGroup.LayoutParams lp;
        // Only FrameLayout params carry the gravity, so a centered attach is centered only in a
        // FrameLayout or a subclass of it; other containers ignore it.
        if (container instanceof FrameLayout)
        {
            lp = new FrameLayout.LayoutParams(w, h, gravity);
        }
        else if (container instanceof LinearLayout)
        {
            lp = new LinearLayout.LayoutParams(w, h);
        }
        else if (container instanceof RelativeLayout)
        {
            lp = new RelativeLayout.LayoutParams(w, h);
        }
        else
        {
            lp = new ViewGroup.LayoutParams(w, h);
        }
        return lp;
    }

    public void onResume()
    {
        if (webView != null)
        {
            webView.onResume();
        }
    }

    public void onPause()
    {
        if (webView != null)
        {
            webView.onPause();
        }
    }

    /**
     * Clearing webView makes later calls no-ops, and it is what the pending download callback
     * checks. A second destroy does nothing more.
     */
    public void destroy()
    {
        lastProperties = null;

        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }

    }

    public void setPlacementType(PlacementType placementType)
    {
        // The enum is not a JS primitive, so this injects
        // window.mraidbridge.setPlacementType('<its toString>');.
        callJs("setPlacementType", placementType);
    }

    public void setState(MraidState state)
    {
        callJs("setState", state);
    }

    public void setSupportedFeatures(Map<MraidFeature, Boolean> features)
    {
        // The five flags are positional. A feature missing from the map gives null, which is
        // written into the script as the word null.
        callJs("setSupportsAll",
                features.get(MraidFeature.SMS),
                features.get(MraidFeature.TEL),
                features.get(MraidFeature.CALENDAR),
                features.get(MraidFeature.STORE_PICTURE),
                features.get(MraidFeature.INLINE_VIDEO));
    }

    public void setViewable(boolean isViewable)
    {
        callJs("setViewable", isViewable);
    }

    /**
     * The first call after a load or destroy sends all four groups. Later calls send only the
     * groups whose values differ from the cached copy.
     */
    public void updateViewportState(@NonNull ViewportState properties)
    {
        // Compare changed properties and update js

        if (lastProperties == null ||
                !lastProperties.getScreenSize().equals(properties.getScreenSize()))
        {
            // rectToArray returns an Object[] that fills the varargs directly, so
            // Rect(10,20,330,70) becomes setScreenSize(10,20,320,50).
            callJs("setScreenSize", rectToArray(properties.getScreenSize()));
        }

        if (lastProperties == null ||
                !lastProperties.getMaxSize().equals(properties.getMaxSize()))
        {
            callJs("setMaxSize", sizeToArray(Size.of(properties.getMaxSize())));
        }

        if (lastProperties == null ||
                !lastProperties.getDefaultPosition().equals(properties.getDefaultPosition()))
        {
            callJs("setDefaultPosition", rectToArray(properties.getDefaultPosition()));
        }

        if (lastProperties == null ||
                !lastProperties.getCurrentPosition().equals(properties.getCurrentPosition()))
        {
            // A change of current position also fires a size-change event with just its width and
            // height.
            callJs("setCurrentPosition", rectToArray(properties.getCurrentPosition()));
            callJs("notifySizeChangeEvent", sizeToArray(Size.of(properties.getCurrentPosition())));
        }

        if (!properties.equals(lastProperties))
        {
            // A copy is stored, so later changes to the caller's object cannot hide a difference
            // at the next comparison.
            lastProperties = properties.copy();
        }
    }

    public void fireReadyEvent()
    {
        callJs("fireReadyEvent");
    }

    public void fireErrorEvent(@NonNull MraidCommand command, @NonNull String reason)
    {
        // The reason is passed first and the command second, and both go in as quoted strings.
        callJs("fireErrorEvent", reason, command);
    }

    public String getCurrentUrl()
    {
        return currentUrl;
    }

    @VisibleForTesting
    protected void resetContent()
    {
        if (webView != null)
        {
            webView.reset();
        }
    }

    /**
     * Builds a script such as window.mraidbridge.setViewable(true); and returns false without
     * injecting anything once the controller is destroyed.
     */
    private boolean callJs(String function, Object... params)
    {
        boolean jsCalled = false;
        if (webView != null)
        {
            StringBuilder scriptBuilder = new StringBuilder();

            scriptBuilder.append("window.mraidbridge");
            scriptBuilder.append('.').append(function);
            scriptBuilder.append('(').append(joinArguments(params)).append(");");

            webView.injectJavascript(scriptBuilder.toString());

            jsCalled = true;
        }

        return jsCalled;
    }

    @VisibleForTesting
    protected void executeCommand(MraidCommand command, @NonNull Map<String, Object> params, boolean overwritten) throws MraidException
    {
        // Two checks run before dispatch: a listener must be set, and commands that need user
        // interaction run only when overwritten is true. Each failure throws, and handleCommandUrl
        // turns it into an error event.
        if (listener == null)
        {
            throw new MraidException("There is no listener to attend the MRAID command.");
        }

        if (command.requiresUserInteraction() && !overwritten)
        {
            throw new MraidException("Cannot execute this command (" + command + ") unless the user clicks");
        }

        switch (command)
        {
            case UNSPECIFIED:
                throw new MraidException("Unspecified MRAID Javascript command");
            case CLOSE:
                listener.onClose();
                break;
            case RESIZE:
                // An absent or unknown close position falls back to TOP_RIGHT, and allowOffscreen
                // defaults to true.
                CustomClosePosition position = CustomClosePosition.fromValue(ParamParser.asString(params.get("customClosePosition")),
                        CustomClosePosition.TOP_RIGHT);
                boolean allowOffscreen = ParamParser.asBoolean(params.get("allowOffscreen"), true);
                Integer width = ParamParser.asInteger(params.get("width"));
                Integer height = ParamParser.asInteger(params.get("height"));
                Integer offsetX = ParamParser.asInteger(params.get("offsetX"));
                Integer offsetY = ParamParser.asInteger(params.get("offsetY"));

                // All four numbers are required; if any one is missing or unparseable, the resize
                // is refused instead of guessing it.
                if (width != null && height != null && offsetX != null && offsetY != null)
                {
                    listener.onResize(width, height, offsetX, offsetY, position, allowOffscreen);
                }
                else
                {
                    throw new MraidException("Missing required parameters for (" + command + ")");
                }
                break;
            case EXPAND:
                String url = ParamParser.asString(params.get("url"));
                boolean shouldUseCustomClose = ParamParser.asBoolean(params.get("shouldUseCustomClose"), false);
                listener.onExpand(url, shouldUseCustomClose);
                break;

            case USE_CUSTOM_CLOSE:
                // Reuses the variable declared in the EXPAND case, since every case shares the
                // switch's scope.
                shouldUseCustomClose = ParamParser.asBoolean(params.get("shouldUseCustomClose"), false);
                listener.onUseCustomClose(shouldUseCustomClose);
                break;
            case OPEN:
                // Reuses the url variable declared in the EXPAND case.
                url = ParamParser.asString(params.get("url"));
                listener.onOpen(url);
                break;
            case SET_ORIENTATION_PROPERTIES:
                OrientationProperties orientationProperties = OrientationProperties.fromMap(params);
                listener.onSetOrientationProperties(orientationProperties);
                break;
            case PLAY_VIDEO:
                String videoUrl = ParamParser.asString(params.get("uri"));
                listener.onPlayVideo(videoUrl);
                break;
            case STORE_PICTURE:
                String uri = ParamParser.asString(params.get("uri"));
                listener.onStorePicture(uri);
                break;
            case CREATE_CALENDAR_EVENT:
                // The whole query map is handed on, so the listener reads the event fields itself.
                listener.onCreateCalendarEvent(params);
                break;
            default:
                break;
        }
    }

    /**
     * An empty argument list gives an empty string, which yields calls such as fireReadyEvent();
     * and two values give, for example, 'bad','RESIZE'.
     */
    @NonNull
    private static String joinArguments(@Nullable Object... objects)
    {
        String arguments;
        if (objects == null)
        {
            arguments = "";
        }
        else
        {
            final StringBuilder sb = new StringBuilder();

            for (int i = 0; i < objects.length; i++)
            {
                // A null element becomes the JS literal null, because StringBuilder appends a null
                // String as that word.
                sb.append(toJsArgument(objects[i]));
                if (i+1 < objects.length)
                {
                    sb.append(',');
                }

            }

            arguments = sb.toString();
        }
        return arguments;
    }

    @Nullable
    private static String toJsArgument(@Nullable Object value)
    {
        String jsDef = null;
        if (value != null)
        {
            if (isJsPrimitive(value))
            {
                jsDef = value.toString();
            }
            else
            {
                // Strings, enums and any other non-numeric, non-boolean value are passed as their
                // toString wrapped in single quotes, with backslashes and quotes escaped.
                jsDef = '\'' + value.toString().replace("\\", "\\\\").replace("'", "\\'") + '\'';
            }
        }
        return jsDef;
    }

    /**
     * Only Long, Double, Float, Integer and Boolean are written bare; Short, Byte and Character
     * values are quoted like strings.
     */
    private static boolean isJsPrimitive(@NonNull Object object)
    {
        Class<? extends Object> type = object.getClass();

        return
            type.isPrimitive() ||
                type == Long.class ||
                type == Double.class ||
                type == Float.class ||
                type == Integer.class ||
                type == Boolean.class;
    }

    @NonNull
    private static Object[] rectToArray(Rect rect)
    {
        return new Integer[]{rect.left, rect.top, rect.width(), rect.height()};
    }

    @NonNull
    private static Object[] sizeToArray(Size size)
    {
        // Width and height are truncated toward zero, so 320.9 becomes 320.
        return new Integer[]{(int) size.width, (int) size.height};
    }

    @NonNull
    private static MraidCommand commandFromUri(URI uri)
    {
        return MraidCommand.fromName(uri.getHost());
    }

    private static boolean isMraidUri(URI uri)
    {
        // The scheme is compared exactly, so only a lower-case mraid: scheme counts as a command.
        return "mraid".equals(uri.getScheme());
    }

    /**
     * Every callback is a no-op by default, so a subclass overrides only what it supports. The
     * callbacks are package-private, so only subclasses in this package can override them.
     */
    @VisibleForTesting
    public static abstract class MraidListener
    {

        void onReady(MraidController controller) {}

        void onError(MraidController controller, AdError error) {}

        void onResize(int width, int height, int offsetX, int offsetY,
               @NonNull CustomClosePosition customClosePosition, boolean allowOffscreen) throws MraidException {}

        void onExpand(String url, boolean shouldUseCustomClose) throws MraidException {}

        void onClose() {}

        void onUseCustomClose(boolean shouldUseCustomClose) {}

        void onSetOrientationProperties(OrientationProperties orientationProperties) throws MraidException {}

        void onOpen(String url) throws MraidException {}

        void onPlayVideo(String videoUrl) throws MraidException {}

        void onStorePicture(String uri) throws MraidException {}

        void onCreateCalendarEvent(Map<String, Object> params) throws MraidException {}
    }

    /**
     * Once the controller has been garbage-collected, every event reaching this client is dropped.
     */
    static class MraidWebViewClient extends AdWebViewListener
    {
        private WeakReference<MraidController> controllerRef;

        protected MraidWebViewClient(MraidController controller)
        {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onWebViewReady(@NonNull AdWebView view)
        {
            MraidController controller = controllerRef.get();

            if (controller != null)
            {
                controller.onPageFinished();
            }
        }

        @Override
        public boolean shouldOverrideUrl(@NonNull AdWebView view, String url, boolean overwritten)
        {
            MraidController controller = controllerRef.get();
            if (controller != null)
            {
                controller.handleCommandUrl(url, overwritten);
            }
            // Reports every URL as handled, even when the controller is gone and nothing was done
            // with it.
            return true;
        }

        @Override
        public void onWebViewError(@NonNull AdWebView view, @NonNull AdError error, String url, String content)
        {
            MraidController controller = controllerRef.get();

            if (controller != null)
            {
                controller.onPageError(error);
            }
        }
    }
}
