package com.nornera.android.core;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.util.FragmentFactory;

/**
 * Proxy activity that holds a registered fragment and implements its life cycle to handle Android lifecycle
 * state restoration properly. This activity is <b>not for public use</b>, it is only a facility that the core
 * library needs to handle fragments properly.
 */
public class NorneRaActivity extends Activity {

  /**
   * Intent extra keys read in onCreate. The code that launches this activity must use these same
   * constants.
   */
  public static final String themeExtraKey = "LGCINJ98GOLCS71L5S9W";
  public static final String factoryExtraKey = "Y2Y500DEYHIFAYWWFDWC";

  private static final String fragmentTag = LogHelper.getTag(NorneRaActivity.class);

  private HostedFragment fragment;

  /**
   * When the SDK module is disabled, nothing is set up and the activity shows an empty window.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      if (SdkConfig.Modules.sdk.isEnabled()) {

        int theme = getIntent().getIntExtra(themeExtraKey, 0);
        // 0 is the default from getIntExtra and means no theme was passed, so the manifest theme
        // is kept.
        if (theme != 0) {
          setTheme(theme);
        }

        // After the system recreates the activity, the restored fragment is found by its tag and
        // reused. Adding a new one here would stack a second fragment.
        fragment = (HostedFragment) getFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment == null) {
          fragment = (HostedFragment) ((FragmentFactory) getIntent().getSerializableExtra(factoryExtraKey)).create(this,
              getIntent().getExtras());
          getFragmentManager().beginTransaction().add(android.R.id.content, fragment, fragmentTag).commit();
        }

      }
    }
    catch (Throwable throwable) {
      // Any setup failure ends the activity. The fragment is only told about it if it already
      // exists.
      onError(throwable);
    }
  }

  @Override public void onBackPressed() {
    try {
      boolean handled = fragment != null && fragment.handleBackPressed();
      if (!handled) {
        super.onBackPressed();
      }
    }
    catch (Throwable throwable) {
      onError(throwable);
    }
  }

  /**
   * The fragment is null when creation itself failed. The activity always finishes.
   */
  private void onError(Throwable error) {
    if (fragment != null) {
      fragment.handleError(fragmentTag, error);
    }
    finish();
  }
}
