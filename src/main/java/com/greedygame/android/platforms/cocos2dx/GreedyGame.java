/*
 * Bridges a Cocos2d-x game to GreedyGameAgent through static methods. setup stores the Activity
 * and GL view, init registers the two campaign listeners and starts the agent, and the float and
 * path methods pass unit ids through to the agent. Agent calls that touch views are posted to the
 * UI thread, while campaign events come back through listeners that post the native on* methods
 * onto the GL thread. setup must run before init or any float method, since each of them
 * dereferences mActivity.
 */
package com.greedygame.android.platforms.cocos2dx;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.core.campaign.CampaignProgressListener;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.logger.Logger;

public class GreedyGame {
	private static final String TAG = "GGCocos";
	private static GLSurfaceView sGLSurfaceView = null;
	private static Activity mActivity;

	public static void forcedExit() {
		Logger.d(TAG, "Force closing the game.");
		GreedyGameAgent.forcedExit();
	}

	/**
	 * Runs on the calling thread, not the UI thread, and returns whatever path the agent gives
	 * after logging it.
	 */
	public static String getFloatUnitPath(String unitId) {
		String path = GreedyGameAgent.Float.getPath(unitId);
		Logger.d(TAG, "Path supplied for float unitId: " + unitId + " - " + path);
		return path;
	}

	public static String getNativeUnitPath(String unitId) {
		String path = GreedyGameAgent.Native.getPath(unitId);
		Logger.d(TAG, "Path supplied for native unitId: " + unitId + " - " + path);
		return path;
	}

	public static void init() {
		SDKHelper.gameEngine = "cocos";
		// Both listeners are registered before GreedyGameAgent.init inside the same posted task,
		// so they are in place when the agent starts.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GreedyGameAgent.setCampaignStateListener(mCampaignStateListener);
				GreedyGameAgent.setCampaignProgressListener(mCampaignProgressListener);
				GreedyGameAgent.init(mActivity);
			}
		});
		// Logged as soon as the task is posted, so the agent may not have started yet.
		Logger.d(TAG, "CocosWrapper init completed");
	}
	/**
	 * Implemented in native code and called from the listeners below through runOnGLThread.
	 */
	public static native void onAvailable();
	public static native void onFound();
	public static native void onProgress(int progress);
	public static native void onUnavailable();
	public static void removeAllFloat() {
		Logger.d(TAG, "Removing all the float unit");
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

	/**
	 * Queues r on the GL thread so native callbacks run on the renderer's thread; without a view
	 * it runs r at once on the current thread.
	 */
	private static void runOnGLThread(Runnable r) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			Logger.d(TAG, "runOnGLThread sGLSurfaceView is null");
			r.run();
		}
	}

	public static void setup(Activity activity, GLSurfaceView glView) {
		Logger.d(TAG, "CocosWrapper GreedyGame has started");
		sGLSurfaceView = glView;
		mActivity = activity;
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
		Logger.d(TAG, "Showing UII for unitId: " + unitId);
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
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					GreedyGame.onAvailable();
				}
			});
		}

		@Override
		public void onFound() {
			Logger.d(TAG, "Campaign found");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					GreedyGame.onFound();
				}
			});
		}

		@Override
		public void onUnavailable() {
			Logger.d(TAG, "Campaign not available");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					GreedyGame.onUnavailable();
				}
			});
		}
	};
	private static CampaignProgressListener mCampaignProgressListener = 
			new CampaignProgressListener() {
		@Override
		public void onProgress(final int progress) {
			Logger.d(TAG, "Campaign " + progress + "% prepared");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					GreedyGame.onProgress(progress);
				}
			});
		}
	};
}
