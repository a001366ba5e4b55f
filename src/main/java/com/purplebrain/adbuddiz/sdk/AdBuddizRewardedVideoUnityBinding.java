/*
 * Bridges Unity script calls to the rewarded-video API and relays its callbacks back to Unity as
 * messages. Both fetch and show register this object as the delegate before acting, so the four
 * callbacks below reach Unity. Each callback sends one UnitySendMessage to the
 * "AdBuddizRewardedVideoManager" game object, naming an "On..." handler and, for failures, passing
 * the error name. Every call works against UnityPlayer.currentActivity.
 */
package com.purplebrain.adbuddiz.sdk;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AdBuddizRewardedVideoUnityBinding implements AdBuddizRewardedVideoDelegate {

	private static final String ADBUDDIZ_MANAGER_GAMEOBJECT = "AdBuddizRewardedVideoManager";

	private static final String TAG_BINDING = "AdBuddizRewardedVideoUnityBinding";

	/**
	 * Compile-time switch that gates the verbose log line written at each entry point and
	 * callback.
	 */
	private static final boolean SHOULD_LOG = true;

    public void fetch() {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "fetch()");
        AdBuddiz.RewardedVideo.setDelegate(this);
        AdBuddiz.RewardedVideo.fetch(UnityPlayer.currentActivity);
    }

    public boolean isReadyToShow() {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "isReadyToShow()");
        return AdBuddiz.RewardedVideo.isReadyToShow(UnityPlayer.currentActivity);
    }

    public void setUserId(String userId) {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "setUserId()");
        AdBuddiz.RewardedVideo.setUserId(userId);
    }

	public void show() {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "show()");
		// Show is posted to the Android UI thread because Unity calls in from its own thread. Any
		// throwable inside is logged and swallowed, so it never propagates back to the Unity
		// caller.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
                    AdBuddiz.RewardedVideo.setDelegate(AdBuddizRewardedVideoUnityBinding.this);
                    AdBuddiz.RewardedVideo.show(UnityPlayer.currentActivity);


				} catch (Throwable e) {
                    Log.e(TAG_BINDING, "AdBuddizIncentivizedUnityBinding.showVideoAd() Exception : ", e);
				}
			}
		});
	}

    // ---------- AdBuddizRewardedVideoDelegate implementation

    @Override
    public void didFetch() {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "didFetch");
        UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidFetch", "");
    }

    @Override
    public void didFail(AdBuddizRewardedVideoError error) {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "didFail");
        // The enum constant's name() is the message argument, so the Unity handler receives the
        // error as a plain string to match on.
        UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidFail", error.name());
    }

    @Override
    public void didComplete() {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "didComplete");
        UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidComplete", "");
    }

    @Override
    public void didNotComplete() {
        if(SHOULD_LOG) Log.v(TAG_BINDING, "didNotComplete");
        UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidNotComplete", "");
    }
}
