/*
 * The method names must match the implementation on the Unity side, because a proxy call is
 * dispatched by name. Only onAdLoadFailed passes data.
 */
package com.solrarel.inmobi;

/**
 * The Unity side's listener (a C# AndroidJavaProxy) for InMobi banners and interstitials; the
 * listener bridges call it with the SDK's arguments dropped.
 */
public interface IUnityAdListener {
  void onAdDismissed();
  void onAdDisplayed();
  void onAdInteraction();
  /** statusCode is the ordinal of InMobiAdRequestStatus.StatusCode. */
  void onAdLoadFailed(int statusCode, String message);
  void onAdLoadSucceeded();
  void onAdRewardActionCompleted();
  void onUserLeftApplication();
  void onAdDisplayFailed();
  void onAdReceived();
  void onAdWillDisplay();
}
