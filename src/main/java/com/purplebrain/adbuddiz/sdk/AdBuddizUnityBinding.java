/*
 * Exposes the interstitial ad API to Unity. Unity calls the public methods here for the key, log
 * level, test mode, caching, readiness checks and showing, and each one forwards to the static
 * AdBuddiz entry points, using UnityPlayer.currentActivity where an activity is needed. cacheAds
 * and the no-zone showAd register this object as the delegate. After that, the five callbacks are
 * forwarded to the "AdBuddizManager" game object through UnitySendMessage with an "On..." method
 * name. Show and toast work is posted to the UI thread, and any throwable there is only logged.
 */
package com.purplebrain.adbuddiz.sdk;

import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AdBuddizUnityBinding implements AdBuddizDelegate {

	private static final String ADBUDDIZ_MANAGER_GAMEOBJECT = "AdBuddizManager";

	private static final String TAG_BINDING = "AdBuddizUnityBinding";

	private static final boolean SHOULD_LOG = false;

	public void setPublisherKey(String publisherKey) {
		AdBuddiz.setPublisherKey(publisherKey);
	}

	public void cacheAds() {
		// The delegate is set before caching starts, so the cache callback is routed to this
		// binding.
		AdBuddiz.setDelegate(this);
		AdBuddiz.cacheAds(UnityPlayer.currentActivity);
	}

	public void showAd() {
		// Posted to the UI thread because Unity calls in from its own thread; the delegate is set
		// again inside the runnable just before the ad is shown.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AdBuddiz.setDelegate(AdBuddizUnityBinding.this);
					AdBuddiz.showAd(UnityPlayer.currentActivity);
				} catch (Throwable e) {
					Log.e(TAG_BINDING, "AdBuddizUnityBinding.showAd() Exception : ", e);
				}
			}
		});
	}

	/**
	 * Unlike the no-argument overload, this one does not set the delegate, so its callbacks go to
	 * whichever delegate was registered last.
	 */
	public void showAd(final String zoneId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AdBuddiz.showAd(UnityPlayer.currentActivity, zoneId);
				} catch (Throwable e) {
					Log.e(TAG_BINDING, "AdBuddizUnityBinding.showAd() Exception : ", e);
				}
			}
		});
	}

	/**
	 * Shows a short native toast with the given text, on the UI thread for the same reason as
	 * showAd.
	 */
	public void toastNative(final String message) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
				} catch (Throwable e) {
					Log.e(TAG_BINDING, "AdBuddizUnityBinding.toastNative() Exception : ", e);
				}
			}
		});
	}

	/**
	 * The match is exact and case-sensitive on "Info", "Error" or "Silent". Any other value, such
	 * as "info" or null, leaves the current level unchanged.
	 */
	public void setLogLevel(String logLevel) {
		if ("Info".equals(logLevel)) {
			AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
		} else if ("Error".equals(logLevel)) {
			AdBuddiz.setLogLevel(AdBuddizLogLevel.Error);
		} else if ("Silent".equals(logLevel)) {
			AdBuddiz.setLogLevel(AdBuddizLogLevel.Silent);
		}
	}

	public void logNative(String message) {
		// Writes at info level under the fixed "AdBuddizSDK" tag, without going through the SDK's
		// own log level.
		Log.i("AdBuddizSDK", message);
	}

	public void setTestModeActive() {
		AdBuddiz.setTestModeActive();
	}

	public boolean isReadyToShowAd() {
		return AdBuddiz.isReadyToShowAd(UnityPlayer.currentActivity);
	}
	
	public boolean isReadyToShowAd(String zoneId) {		
		return AdBuddiz.isReadyToShowAd(UnityPlayer.currentActivity,zoneId);
	}

	// ---------- AdBuddizDelegate implementation

	@Override
	public void didCacheAd() {
		UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidCacheAd", "");
	}

	@Override
	public void didShowAd() {
		UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidShowAd", "");
	}

	@Override
	public void didFailToShowAd(AdBuddizError error) {
		// The error's enum name is sent as the string argument for the Unity handler.
		UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidFailToShowAd", error.name());
	}

	@Override
	public void didClick() {
		UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidClick", "");
	}

	@Override
	public void didHideAd() {
		UnityPlayer.UnitySendMessage(ADBUDDIZ_MANAGER_GAMEOBJECT, "OnDidHideAd", "");
	}
}
