/*
 * Interstitial events passed from Java to Unity, one method for each SDK interstitial callback;
 * only failed carries a value.
 */
package com.dradero.inneractive.interstitial;

/**
 * The Unity side's interstitial listener (a C# AndroidJavaProxy); InterstitialAdListenerBridge
 * calls it for each SDK interstitial callback.
 */
public interface IUnityAdListener {
  void adWillOpenExternalApp();
  void internalBrowserDismissed();
  void clicked();
  void dismissed();
  /** errorCode is the ordinal of the SDK's InneractiveErrorCode. */
  void failed(int errorCode);
  void loaded();
  void shown();
  void videoCompleted();
}
