/*
 * Banner outcomes for Unity: ready, no fill, or a failed load with the error text.
 */
package com.dradero.smaato;

/** The Unity side's Smaato banner listener (a C# AndroidJavaProxy), called by the banner's UnityBridge. */
public interface IUnitySmaatoListener {
  void onNoFill();
  /** errorText is the SDK error code's toString(). */
  void onBannerLoadFailed(String errorText);
  void onBannerReady();
}
