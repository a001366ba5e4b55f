package com.purplebrain.adbuddiz.sdk;

/**
 * Use it if you want Ad Callback.
 */
public interface AdBuddizRewardedVideoDelegate {

	/**
	 * Called once a valid ad has been fetched.<br>
	 * 
	 */
	void didFetch();

	/**
	 * Called if the ad was not correctly fetched.<br>
	 * 
	 * @param error
	 *            The error associated with the failure
	 */
	void didFail(AdBuddizRewardedVideoError error);

	/**
	 * Called when the ad has been completed and is closed.<br>
	 */
	void didComplete();

	/**
	 * Called when the ad is interupted before being fully watched.<br>
	 */
	void didNotComplete();
}
