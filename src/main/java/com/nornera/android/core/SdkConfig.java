/*
 * Holds library-wide settings taken from BuildConfig, a random instance id, a global enabled
 * switch that DevLogger checks before logging, and the fixed set of core modules. Each CoreModule
 * counts as enabled only while the sdk module is too, so disabling sdk switches off all four.
 * resetInstance restores a fresh config and re-enables and un-initializes every listed module.
 */
package com.nornera.android.core;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.util.DebugSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SdkConfig {

  public static final int versionCode = BuildConfig.VERSION_CODE;
  public static final String versionName = BuildConfig.VERSION_NAME;

  private static final int environment = BuildConfig.ENVIRONMENT_STATE;

  public static final boolean debugMode = BuildConfig.DEBUG;
  public static final boolean logEnabled = true;

  public static final boolean persistentLogging = BuildConfig.PERSISTENT_LOGGING;

  /**
   * Generated once when the class loads, so it stays fixed for the life of the process.
   */
  public static final String instanceId = UUID.randomUUID().toString();

  private static boolean enabled = true;

  private static SdkConfig instance = new SdkConfig();

  static {
    // Only the develop environment turns on debug settings; with ENVIRONMENT_STATE set to
    // production, no case matches and nothing changes.
    switch (environment) {
      case BuildConfig.ENVIRONMENT_DEVELOP:
        DebugSettings.setDebugEnabled(true);
        break;
    }
  }

  private SdkConfig() {
  }

  public boolean isActive() {
    return true;
  }

  public static boolean isSdkActive() {
    // Delegates to the current instance, which setInstance can replace with a subclass that
    // overrides isActive.
    return instance.isActive();
  }

  public static void setEnabled(boolean enabled) {
    SdkConfig.enabled = enabled;
  }

  public static boolean isTestMode() {
    return false;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  @VisibleForTesting
  public static void setInstance(SdkConfig instance) {
    SdkConfig.instance = instance;
  }

  @VisibleForTesting
  public static void resetInstance() {
    SdkConfig.instance = new SdkConfig();
    Modules.enableAll();
  }

  public static final class Modules {

    public static final CoreModule sdk = new CoreModule("Sdk");
    public static final CoreModule errorUpload = new CoreModule("Error Upload");
    public static final CoreModule permission = new CoreModule("Permission");
    public static final CoreModule storage = new CoreModule("Storage");

    /**
     * enableAll walks only this list, so a module declared above but not added here is never
     * re-enabled or reset.
     */
    public static final List<CoreModule> all = new ArrayList<>(
        Arrays.asList(sdk, errorUpload, permission, storage));

    public static void enableAll() {
      for (CoreModule m : all) {
        m.enable();
        // Clearing both init flags lets a later initialize call run the module's hooks again.
        m.resetInit();
      }
    }
  }

  public static class CoreModule extends Module<Object> {

    public CoreModule(String name) {
      super(name);
    }

    @Override public boolean isEnabled() {
      //the sdk module cannot be dependent of itself
      if (this == SdkConfig.Modules.sdk) {
        return super.isEnabled();
      } else {
        // Example: after sdk.disable(), storage.isEnabled() returns false even though storage's
        // own flag is still true.
        return super.isEnabled() && SdkConfig.Modules.sdk.isEnabled();
      }
    }

    @Override public boolean isAvailable() {
      //the permission module is never available
      return !this.equals(SdkConfig.Modules.permission);
    }
  }
}
