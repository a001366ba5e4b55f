// Stand-in for the Smaato SDK's banner load outcome (an ad network's library, not here).
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus { SUCCESS, ERROR }
