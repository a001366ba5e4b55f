// Stand-in for the Inneractive SDK's orientations of its full-screen ad (an ad network's library).
package com.inneractive.api.ads.sdk;

public enum InneractiveActivityOrientationMode { SENSOR_PORTRAIT, SENSOR_LANDSCAPE }
