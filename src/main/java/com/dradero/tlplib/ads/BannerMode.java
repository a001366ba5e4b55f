/*
 * Layout choices for banners. BannerBase reads the size from a FixedSize and converts it from dp
 * to pixels.
 */
package com.dradero.tlplib.ads;

/** How a banner is laid out on the screen. */
public abstract class BannerMode {
  /** A banner of a fixed size in dp; the view is laid out at exactly this size. */
  public static class FixedSize extends BannerMode {
    /**
     * Given in dp; BannerBase turns them into pixels for the current screen density.
     */
    public final int width, height;

    public FixedSize(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }
}
