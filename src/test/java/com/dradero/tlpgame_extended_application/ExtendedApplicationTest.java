/*
 * Checks that the application runs only the extension classes listed in its manifest meta-data
 * (keyed by class name, with the value "IApplicationExtension") whose process list fits the
 * current process. An extension with an empty list runs here, and one bound to another process
 * does not. Recorder appends a marker to the shared calls list from each hook, so the list shows
 * which extensions ran and in what order.
 */
package com.dradero.tlpgame_extended_application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtendedApplicationTest {
  /**
   * Static and shared by both extensions, because they are registered only by class name and the
   * test never holds an instance of them.
   */
  static final List<String> calls = new ArrayList<>();

  public static class Recorder implements IApplicationExtension {
    @Override public List<String> specificProcessesNames() {
      return Collections.emptyList();
    }

    @Override public void onCreatePreSuper(Application application) {
      calls.add("pre");
    }

    @Override public void onCreatePostSuper(Application application) {
      calls.add("post");
    }

    @Override public void onTerminate(Application application) {
      calls.add("terminate");
    }
  }

  /**
   * Same hooks as Recorder but bound to another process; if it ran, every marker would appear
   * twice.
   */
  public static class OtherProcess extends Recorder {
    @Override public List<String> specificProcessesNames() {
      return Collections.singletonList("com.dradero.icetruck:other");
    }
  }

  @Test public void runsTheManifestsExtensionsOfThisProcessInOrder() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putString(Recorder.class.getName(), "IApplicationExtension");
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
        .applicationInfo.metaData.putString(OtherProcess.class.getName(), "IApplicationExtension");
    // Cleared after registration, so only the onCreate and onTerminate below are recorded.
    calls.clear();
    app.onCreate();
    app.onTerminate();
    // One pre and post pair, then one terminate: Recorder ran with pre before post, and
    // OtherProcess was skipped.
    assertEquals(Arrays.asList("pre", "post", "terminate"), calls);
  }
}
