/*
 * Bridges a Unity game to GreedyGameAgent through static methods. init takes UnityPlayer's current
 * Activity and the name of a game object, then registers the campaign listeners and starts the
 * agent on the UI thread. Campaign events are forwarded to that game object with UnitySendMessage,
 * using the method names GG_onAvailable, GG_onFound, GG_onUnavailable and GG_onProgress. init must
 * run before the float methods, which dereference mActivity.
 */
package com.greedygame.android.platforms.unity;

import android.app.Activity;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;
import com.unity3d.player.UnityPlayer;

public class GreedyGame {
	private static final String TAG = "GGUnity";
	private static Activity mActivity;
	/**
	 * Set by init; names the Unity object that receives each GG_ message below.
	 */
	private static String gameObjectName;

	public static void LogI(String message) {
		Logger.i(TAG, message);
	}

	public static void forcedExit() {
		Logger.d(TAG, "GGUnityForce closing the game.");
		GreedyGameAgent.forcedExit();
	}

	public static String getFloatUnitPath(String unitId) {
		String path = GreedyGameAgent.Float.getPath(unitId);
		Logger.d(TAG ,"GGUnityPath supplied for float unitId: " + unitId + " - " + path);
		return path;
	}

	public static String getNativeUnitPath(String unitId) {
		String path = GreedyGameAgent.Native.getPath(unitId);
		Logger.d(TAG, "GGUnityPath supplied for native unitId: " + unitId + " - " + path);
		return path;
	}

	public static void init(String gameObject) {
		// The Activity comes from the Unity player rather than from a setup call, so init needs
		// only the game object name.
		mActivity = UnityPlayer.currentActivity;
		SDKHelper.gameEngine = "unity";
		gameObjectName = gameObject;
		LogI("Agent version " + SDKHelper.getInstance().getSDKVersion());
		// Registration comes before GreedyGameAgent.init inside one UI-thread task, so the
		// listeners are in place when the agent starts.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GreedyGameAgent.setCampaignStateListener(mCampaignStateListener);
				GreedyGameAgent.setCampaignProgressListener(mCampaignProgressListener);
				GreedyGameAgent.init(mActivity);
			}
		});
		Logger.d(TAG, "UnityWrapper initialize completed");
	}

	public static void removeAllFloat() {
		Logger.d(TAG, "Removing all the float units");
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GreedyGameAgent.Float.removeAll();
			}
		});
	}

	public static void removeFloat(final String unitId) {
		Logger.d(TAG, "Removing float unitId: " + unitId);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GreedyGameAgent.Float.remove(unitId);
			}
		});
	}

	public static void showFloat(final String unitId) {
		Logger.d(TAG, "Showing float unitId: " + unitId);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GreedyGameAgent.Float.show(mActivity, unitId);
			}
		});
	}

	public static void showUII(final String unitId) {
		Logger.d(TAG, "GGUnityshowing UII for unitId: " + unitId);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GreedyGameAgent.Float.showUII(unitId);
			}
		});
	}

	private static CampaignStateListener mCampaignStateListener = 
			new CampaignStateListener() {
		@Override
		public void onAvailable() {
			Logger.d(TAG, "Campaign available");
			UnityPlayer.UnitySendMessage(gameObjectName, "GG_onAvailable", ""); 
		}

		@Override
		public void onFound() {
			Logger.d(TAG, "Campaign found");
			UnityPlayer.UnitySendMessage(gameObjectName, "GG_onFound", ""); 
		}

		@Override
		public void onUnavailable() {
			Logger.e(TAG, "Campaign not available");
			UnityPlayer.UnitySendMessage(gameObjectName, "GG_onUnavailable", "");
		}
	};
	private static CampaignProgressListener mCampaignProgressListener = 
			new CampaignProgressListener() {
		@Override
		public void onProgress(int progress) {
			Logger.d(TAG, "Campaign " + progress + "% prepared");
			// The int is sent as its decimal text, so 75 becomes "75" for the receiving script to
			// parse.
			UnityPlayer.UnitySendMessage(gameObjectName, "GG_onProgress", Integer.toString(progress));
		}
	};
}
