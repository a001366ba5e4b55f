// Stand-in for Unity's launcher activity: the game's screen, where the engine would run. It only
// makes itself UnityPlayer.currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This stub shows an empty layout, whereas Unity's activity shows its player view, which runs
    // the game.
    setContentView(new FrameLayout(this));
    UnityPlayer.currentActivity = this;
  }
}
