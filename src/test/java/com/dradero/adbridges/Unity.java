/*
 * Test helpers that act as the Unity engine. They start the launcher activity, build listener
 * proxies that record every call into a list, read messages from Robolectric's ShadowLog, and find
 * a banner view among the children of the content frame. The log readers idle the main looper
 * first, so callbacks still queued there are logged before they are read.
 */
package com.dradero.adbridges;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Unity engine's side for the bridge tests. */
final class Unity {
  /** Starts the launcher, which makes itself UnityPlayer.currentActivity. */
  static Activity start() {
    // setup() runs the activity through create, start and resume, so its content frame exists when
    // this returns.
    return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
  }

  /** A Unity-side listener as a C# AndroidJavaProxy is one: it records "method" or "method[args]". */
  static <T> T listener(Class<T> type, final List<String> calls) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        new InvocationHandler() {
          @Override public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
            // equals, hashCode and toString are answered by the handler itself, so they work and
            // are not recorded.
            if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
            // A call with no arguments is recorded as its bare name. A call with arguments adds
            // them in list form, so onBannerLoadFailed("UNKNOWN_PUBLISHER_ID") is recorded as
            // "onBannerLoadFailed[UNKNOWN_PUBLISHER_ID]".
            calls.add(m.getName() + (args == null ? "" : Arrays.asList(args).toString()));
            // Returning null works only for void methods. A proxied method that returns a
            // primitive would throw NullPointerException on unboxing.
            return null;
          }
        }));
  }

  /** Runs what is due on the main looper, then gives the messages logged under tag. */
  static List<String> log(String tag) {
    ShadowLooper.idleMainLooper();
    List<String> lines = new ArrayList<>();
    // ShadowLog keeps every entry for the whole test, so this returns all messages under the tag,
    // oldest first.
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
    return lines;
  }

  static String lastLog(String tag) {
    List<String> lines = log(tag);
    // If nothing was logged under the tag, this throws IndexOutOfBoundsException.
    return lines.get(lines.size() - 1);
  }

  /** The banner view of type in the activity's content, or null. */
  static <T extends View> T bannerView(Activity activity, Class<T> type) {
    // android.R.id.content is the frame that holds the views added to the activity.
    ViewGroup content = activity.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      // Only direct children are searched, and the first view of the type wins.
      if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
    }
    return null;
  }
}
