package com.bravotra.sdk.video;

/**
 * The native video player that the ad page reaches as the JavaScript interface
 * "nativeVideoPlayer". The page in this build calls none of its methods.
 */
public class VideoBridge {
}
