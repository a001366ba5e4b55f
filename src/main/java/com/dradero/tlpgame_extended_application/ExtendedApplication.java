/*
 * Runs the IApplicationExtension classes listed in the manifest meta-data alongside the
 * Application lifecycle. onCreate first builds the list for the current process from the
 * meta-data, then calls each extension's pre-super hook, then Application.onCreate, then each
 * post-super hook. onTerminate calls the extensions before the base class.
 */
package com.dradero.tlpgame_extended_application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: runs each IApplicationExtension that the manifest names in the application's
 * meta-data (name = the extension's class, value = "IApplicationExtension") in the processes it
 * asks for.
 */
public class ExtendedApplication extends Application {
  static final String TAG = "ExtendedApplication";
  static final String EXTENSION = "IApplicationExtension";

  /**
   * Holds only the extensions that can be built and that run in this process; it is filled once in
   * onCreate.
   */
  private final List<IApplicationExtension> extensions = new ArrayList<>();

  @Override public void onCreate() {
    // Loading has to come first, because both hook loops and onTerminate read the list it fills.
    loadExtensions();
    for (IApplicationExtension e : extensions) e.onCreatePreSuper(this);
    super.onCreate();
    for (IApplicationExtension e : extensions) e.onCreatePostSuper(this);
  }

  @Override public void onTerminate() {
    for (IApplicationExtension e : extensions) e.onTerminate(this);
    super.onTerminate();
  }

  private void loadExtensions() {
    Bundle metaData;
    try {
      metaData = getPackageManager()
          .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
      // If the package's own info cannot be read, no extensions run.
      return;
    }
    if (metaData == null) return;
    String process = currentProcessName();
    for (String name : metaData.keySet()) {
      // The value must be exactly "IApplicationExtension"; a key with a non-string value gives
      // null here and is skipped.
      if (!EXTENSION.equals(metaData.getString(name))) continue;
      try {
        // Needs a public no-argument constructor. A missing class, a wrong type, a failing
        // constructor or a null process list is logged and skipped, and the other extensions still
        // load.
        IApplicationExtension extension = (IApplicationExtension) Class.forName(name).newInstance();
        List<String> processes = extension.specificProcessesNames();
        // Example: ["com.game:remote"] runs the extension only in that process, while an empty
        // list runs it only in the main process.
        boolean runs = processes.isEmpty()
            ? process.equals(mainProcessName())
            : processes.contains(process);
        if (runs) extensions.add(extension);
      } catch (Exception e) {
        Log.e(TAG, "Cannot create extension " + name, e);
      }
    }
  }

  /** The manifest's process name; when none is set it is the package name. */
  private String mainProcessName() {
    String name = getApplicationInfo().processName;
    return name != null ? name : getPackageName();
  }

  private String currentProcessName() {
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
    if (running != null) {
      for (ActivityManager.RunningAppProcessInfo info : running) {
        // The entry whose pid matches this process gives the current process name.
        if (info.pid == Process.myPid()) return info.processName;
      }
    }
    // If the list is null or has no match, the code assumes the main process.
    return mainProcessName();
  }
}
