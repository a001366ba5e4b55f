/*
 * Common controls of an interstitial ad: load it, check it is ready, then show it.
 */
package com.dradero.tlplib.ads;

public interface IStandardInterstitial {
  boolean isReady();
  void load();
  void show();
}
