// Stand-in for the InMobi ad SDK's entry point (com.inmobi, an ad network's library, not here): it
// logs, under the tag "InMobi", what it is given.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.util.Log;

public class InMobiSdk {
  /** The enums are indexed by the Unity side's ints, so their order is that of its C# enums. */
  public enum AgeGroup { BELOW_18, BETWEEN_18_AND_24, BETWEEN_25_AND_34, BETWEEN_35_AND_54, ABOVE_55 }
  public enum Gender { FEMALE, MALE }
  public enum LogLevel { NONE, ERROR, DEBUG }

  static final String TAG = "InMobi";

  /**
   * A fixed string, not InMobi's SDK version.
   */
  public static String getVersion() { return "stand-in 1.0"; }

  /**
   * Only logs, whereas InMobi's init starts the SDK for this account id.
   */
  public static void init(Context context, String accountId) {
    Log.i(TAG, "init " + context.getPackageName() + ", account " + accountId);
  }

  public static void setLocation(Location location) {
    Log.i(TAG, "location " + location.getLatitude() + "," + location.getLongitude());
  }

  public static void setAgeGroup(AgeGroup ageGroup) { Log.i(TAG, "age group " + ageGroup); }

  public static void setGender(Gender gender) { Log.i(TAG, "gender " + gender); }

  public static void setLogLevel(LogLevel logLevel) { Log.i(TAG, "log level " + logLevel); }
}
