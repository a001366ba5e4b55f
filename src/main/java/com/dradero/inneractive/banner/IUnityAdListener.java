/*
 * Banner events passed from Java to Unity, one method for each SDK banner callback, with no data
 * except the error code.
 */
package com.dradero.inneractive.banner;

/**
 * The Unity side's banner listener (a C# AndroidJavaProxy); BannerAdListenerBridge calls it for
 * each SDK banner callback.
 */
public interface IUnityAdListener {
  void adWillOpenExternalApp();
  void clicked();
  void collapsed();
  void expanded();
  /** errorCode is the ordinal of the SDK's InneractiveErrorCode. */
  void failed(int errorCode);
  void loaded();
  void resized();
  void internalBrowserDismissed();
}
