/*
 * Passes log calls straight to android.util.Log at a given priority.
 */
package com.dradero.tlplib.logging;

public final class Log {
  private Log() {}

  /** level is an android.util.Log priority (Log.DEBUG, Log.INFO, ...). */
  public static void log(int level, String tag, String msg) {
    // println writes the message at that priority, the same as the matching Log.d or Log.i call.
    android.util.Log.println(level, tag, msg);
  }
}
