/*
 * Keeps one process-wide Context: setContext stores the application context of the Context it
 * receives, getContext validates and returns it, and reset clears it.
 */
package com.nornera.android.core;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.Validator;

public final class AppContextHolder {

  public static Context context;

  private AppContextHolder() {
  }

  public synchronized static void setContext(Context context) {
    // A null argument leaves any earlier value in place.
    if (context != null) {
      AppContextHolder.context = context.getApplicationContext();
    }
  }

  public static Context getContext() {
    Validator.notNull(context, "Context");
    return context;
  }

  @VisibleForTesting
  public static synchronized void reset() {
    AppContextHolder.context = null;
  }

}
