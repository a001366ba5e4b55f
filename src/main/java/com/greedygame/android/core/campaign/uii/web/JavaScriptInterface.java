/*
 * Bridge between the engagement page's script and the frames. Page calls come in on a background
 * thread, are logged, and are posted to the main thread. There they go to whichever listener is
 * set when the post runs. Frames swap the listener as they take over the page.
 */
package com.greedygame.android.core.campaign.uii.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.greedygame.android.core.logger.Logger;

/**
 * The page side of an engagement frame: the object {@link UiiWebView} adds to its page under
 * {@link #NAME}, so the page calls e.g. {@code Uii.nextFrame()}. Each call is handed to the
 * listener of the frame showing the page, on the main thread.
 */
public class JavaScriptInterface {

    /**
     * The page calls these methods under this global name, so changing it means changing the page
     * too.
     */
    static final String NAME = "Uii";
    private static final String TAG = "JsIntfc";

    /**
     * Frame navigation asked for by the page.
     */
    public interface WebInterfaceListener {
        void nextFrame();

        void previousFrame();

        void changeFrame(String id);

        void close();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced as the shown frame changes; null means page calls are dropped.
     */
    private WebInterfaceListener mListener;

    void setWebInterfaceListener(WebInterfaceListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void nextFrame() {
        // Commands without an argument pass null as the id.
        post("nextFrame", null);
    }

    @JavascriptInterface
    public void previousFrame() {
        post("previousFrame", null);
    }

    @JavascriptInterface
    public void changeFrame(String id) {
        post("changeFrame", id);
    }

    @JavascriptInterface
    public void close() {
        post("close", null);
    }

    /**
     * Page calls arrive on the JavaBridge thread; the listener works on views and fragments.
     */
    private void post(final String command, final String id) {
        Logger.d(TAG, "Page called " + command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs on the main thread, so a call
                // made during a frame change goes to the frame set by then.
                WebInterfaceListener listener = mListener;
                if (listener == null) {
                    Logger.d(TAG, "No frame listens to the page, " + command + " ignored");
                } else if (command.equals("nextFrame")) {
                    listener.nextFrame();
                } else if (command.equals("previousFrame")) {
                    listener.previousFrame();
                } else if (command.equals("changeFrame")) {
                    listener.changeFrame(id);
                } else {
                    listener.close();
                }
            }
        });
    }
}
