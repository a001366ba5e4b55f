package com.nornera.android.core;

/**
 * Build configuration values for the library. Defines whether the library is in debug mode or not, the
 * application ID and the supported environments.
 */
public final class BuildConfig {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nornera.android.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30403;
  public static final String VERSION_NAME = "3.4.3";

  public static final int ENVIRONMENT_DEVELOP = 0;
  public static final int ENVIRONMENT_RELEASE_CANDIDATE = 1;
  public static final int ENVIRONMENT_PRODUCTION = 2;

  public static final boolean TEST_THREAD_DEBUG = false;
  public static final boolean PERSISTENT_LOGGING = false;

  // Build environment of this library.
  public static final int ENVIRONMENT_STATE = ENVIRONMENT_PRODUCTION;

}
