/*
 * Lifecycle hooks for a class named in the manifest meta-data. ExtendedApplication builds it and
 * calls it around its own onCreate and onTerminate.
 */
package com.dradero.tlpgame_extended_application;

import android.app.Application;

import java.util.List;

/** A part that runs with the application's lifecycle; the manifest's meta-data names it. */
public interface IApplicationExtension {
  /** The processes it runs in; empty means the main process only. */
  List<String> specificProcessesNames();
  /**
   * Called before the base Application.onCreate runs; onCreatePostSuper is called right after it.
   */
  void onCreatePreSuper(Application application);
  void onCreatePostSuper(Application application);
  void onTerminate(Application application);
}
