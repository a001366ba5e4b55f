/*
 * Runs SavesRestoringPortable under Robolectric: DoSmth must restore on its first call, which
 * shows three toasts and writes log lines tagged with the package name and a colon, and must log
 * nothing more on a second call with the same context. FileExists must match only the exact final
 * path component.
 */
package com.sellerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavesRestoringPortableTest {
  /** The restore's own log lines are tagged "<package>:..."; their text is not read here. */
  private static int restoreLogLines(Context context, int from) {
    int n = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogs().subList(from, ShadowLog.getLogs().size())) {
      if (item.tag.startsWith(context.getPackageName() + ":")) n++;
    }
    return n;
  }

  @Test public void restoreRunsOnFirstStartOnly() {
    Context context = RuntimeEnvironment.getApplication();
    SavesRestoringPortable.DoSmth(context);
    assertEquals(3, ShadowToast.shownToastCount());
    assertTrue(restoreLogLines(context, 0) > 0);

    // Log size before the second call, so restoreLogLines counts only the lines that call writes.
    int logs = ShadowLog.getLogs().size();
    SavesRestoringPortable.DoSmth(context);
    assertEquals(0, restoreLogLines(context, logs));
  }

  @Test public void fileExistsComparesLastPathComponent() {
    assertTrue(SavesRestoringPortable.FileExists(new String[] {"a/b/save.bin"}, "save.bin"));
    // Save.bin differs from save.bin only in letter case, so the expected false means the match is
    // case-sensitive.
    assertFalse(SavesRestoringPortable.FileExists(new String[] {"a/Save.bin"}, "save.bin"));
    assertFalse(SavesRestoringPortable.FileExists(new String[0], "save.bin"));
  }
}
