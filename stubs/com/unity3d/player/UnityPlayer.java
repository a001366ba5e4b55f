// Stand-in for the Unity engine (com.unity3d.player.UnityPlayer), which is not rebuilt here: it
// holds the current activity and logs each message that the Java side sends to the game.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
  public static Activity currentActivity;

  /** Logs "gameObject.method(message)" under the tag "Unity". */
  public static void UnitySendMessage(String gameObject, String method, String message) {
    // This stub only logs the message, whereas Unity calls the named method on the named game
    // object.
    Log.i("Unity", gameObject + "." + method + "(" + message + ")");
  }
}
